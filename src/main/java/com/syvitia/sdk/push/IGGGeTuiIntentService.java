package com.syvitia.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * The base of the apps' receivers of the second push channel (GeTui), which broadcasts each
 * message to the app with the action com.igexin.sdk.action.APPID and the message's text as the
 * byte array extra "payload"; posts it as a notification with the app's label and icon, as
 * IGGGCMIntentService does.
 */
public class IGGGeTuiIntentService extends BroadcastReceiver {
	private static final String TAG = "IGGGeTuiIntentService";

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] payload = intent.getByteArrayExtra("payload");
		Log.i(TAG, "message: " + intent.getExtras());
		// The channel's other broadcasts (such as its client id) carry no payload.
		if (payload != null) {
			ApplicationInfo app = context.getApplicationInfo();
			IGGGCMIntentService.notify(context, app.loadLabel(context.getPackageManager()).toString(), app.icon,
					new String(payload));
		}
	}
}
