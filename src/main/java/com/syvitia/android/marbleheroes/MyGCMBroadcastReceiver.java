/*
 * Sends each received broadcast on to GCMIntentDemoService: it sets that component on the incoming
 * intent, starts it with startWakefulService, then sets RESULT_OK as the result code.
 */
package com.syvitia.android.marbleheroes;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.push.IGGGcmBroadcastReceiver;

public class MyGCMBroadcastReceiver extends IGGGcmBroadcastReceiver {
	
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("GcmBroadcastReceiver", "--------onReceive------");
        Log.i("Receiver service:", GCMIntentDemoService.class.getName()); // 设置接收通知的服务
        // The package plus class name make the intent explicit for this app's own service.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentDemoService.class.getName());
        // Start the service, keeping the device awake while it is launching.
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
