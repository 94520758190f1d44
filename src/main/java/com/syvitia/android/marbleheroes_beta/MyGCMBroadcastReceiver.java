/*
 * Receives push broadcasts, points each intent at GCMIntentDemoService, starts that service with
 * startWakefulService and sets the result code to RESULT_OK.
 */
package com.syvitia.android.marbleheroes_beta;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.sdk.push.IGGGcmBroadcastReceiver;

public class MyGCMBroadcastReceiver extends IGGGcmBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e("GcmBroadcastReceiver","--------onReceive------");
        Log.i("Receiver service:",GCMIntentDemoService.class.getName());
        // Built from the running package name, this makes the intent explicit, so only that
        // service receives it.
        ComponentName comp = new ComponentName(context.getPackageName(), GCMIntentDemoService.class.getName());
        startWakefulService(context, (intent.setComponent(comp)));
        setResultCode(Activity.RESULT_OK);
    }
}
