/*
 * Passes a sender id string to the push intent service superclass, and answers its
 * notificationTitle and notificationIcon hooks with the app_name string and the app_icon drawable.
 */
package com.syvitia.android.marbleheroes;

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
