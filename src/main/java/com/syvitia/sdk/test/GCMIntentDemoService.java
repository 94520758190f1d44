package com.syvitia.sdk.test;

import com.syvitia.sdk.push.IGGGCMIntentService;

public class GCMIntentDemoService extends IGGGCMIntentService {

	/**
	 * Services are created through a no-argument constructor, so the sender ID is fixed here.
	 */
	public GCMIntentDemoService() {
		super("YOUR_GCM_SENDER_ID");	// "Sender ID" of your game.
	}
}
