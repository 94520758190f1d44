/*
 * Push-message service that passes a sender ID to its IGGGCMIntentService parent and supplies the
 * app name as notification title and the app icon as notification icon.
 */
package com.syvitia.android.marbleheroes_beta;

import android.content.Context;

import com.syvitia.sdk.push.IGGGCMIntentService;

public class GCMIntentDemoService extends IGGGCMIntentService {
	
    public GCMIntentDemoService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected String notificationTitle(Context context) {
        return context.getString(R.string.app_name);
    }

    @Override
    protected int notificationIcon(Context context) {
        return R.drawable.app_icon;
    }

	
}
