/*
 * Passes each received push intent to GCMIntentDemoService in this package, keeping the device
 * awake while it starts, then reports an OK result.
 */
package com.syvitia.sdk.test;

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
		{
			String className = GCMIntentDemoService.class.getName();
			Log.i("Receiver service:", className);

			ComponentName comp = new ComponentName(context.getPackageName(), className);
			// The incoming intent is reused with its component set, so the service gets the
			// original extras.
			startWakefulService(context, (intent.setComponent(comp)));
		}

		setResultCode(Activity.RESULT_OK);
	}

}
