package com.syvitia.sdk.push;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGPlatform;

/**
 * Registers this device with the push server of the configured platform.
 */
public class IGGPushNotification {
	private static IGGPushNotification instance;

	/**
	 * Synchronized so that concurrent first callers share one instance.
	 */
	public static synchronized IGGPushNotification sharedInstance() {
		if (instance == null) {
			instance = new IGGPushNotification();
		}
		return instance;
	}

	/**
	 * Registers this device for the IGG id and returns the platform's push notification: an
	 * IGGGCMPushNotification for the IGG platform, null for a platform that has none here.
	 */
	public IGGPushNotification initialize(String iggId) {
		// Only the IGG platform has a push service here; callers must handle null for any other.
		if (IGGSDK.sharedInstance().getPlatform() == IGGPlatform.IGG) {
			IGGGCMPushNotification notification = new IGGGCMPushNotification(iggId);
			notification.register();
			return notification;
		}
		return null;
	}
}
