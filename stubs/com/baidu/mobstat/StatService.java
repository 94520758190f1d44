// Plain stand-in for the Baidu stats service: logs each event it is given.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
	private static final String TAG = "StatService";

	public static void onEvent(Context context, String eventId, String label, int count) {
		Log.i(TAG, "onEvent " + eventId + " | " + label + " | " + count);
	}
}
