// Plain stand-in for the AdX ad tracking library: logs each event it is given.
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public class AdXConnect {
	private static final String TAG = "AdXConnect";
	public static int LOGLEVEL = 0;

	public static void getAdXConnectInstance(Context context, boolean update, int logLevel) {
		Log.i(TAG, "connect update=" + update + " logLevel=" + logLevel);
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
		Log.i(TAG, "event " + event + " | " + data + " | " + currency);
	}
}
