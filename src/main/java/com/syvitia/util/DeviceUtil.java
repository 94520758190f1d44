/*
 * Reads two device facts through a Context, the installed package's versionName and the telephony
 * device id, and falls back to an empty string instead of throwing.
 */
package com.syvitia.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceUtil {
	private static final String TAG = "DeviceUtil";

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * The device id, or an empty string where the phone state may not be read.
	 */
	public static String getIMEI(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			// A null id is turned into an empty string, so both branches of getIMEI return a
			// non-null value.
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			Log.w(TAG, "getIMEI: " + e.getMessage());
			return "";
		}
	}
}
