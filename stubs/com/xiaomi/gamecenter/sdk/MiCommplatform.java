// Plain stand-in for the Mi game center sign-in and billing service: signs in after Init, answers every charge unpaid unless a test sets it paid.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.util.UUID;

public class MiCommplatform {
	private static final int LOGIN_FAILED = -102;
	private static final int PAY_FAILED = -18003;
	private static MiCommplatform instance = new MiCommplatform();

	private Context context;
	private MiAppInfo appInfo;
	private MiAccountInfo account;
	private boolean paid = false;

	public static void Init(Context context, MiAppInfo appInfo) {
		instance.context = context.getApplicationContext();
		instance.appInfo = appInfo;
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	/** Only a test calls this: the following charges answer paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		if (appInfo == null) {
			listener.finishLoginProcess(LOGIN_FAILED, null);
			return;
		}
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		long uid = UUID.nameUUIDFromBytes((appInfo.getAppId() + "|" + device).getBytes()).getMostSignificantBits() & Long.MAX_VALUE;
		account = new MiAccountInfo(uid, UUID.randomUUID().toString());
		listener.finishLoginProcess(0, account);
	}

	public void miLogout(OnLoginProcessListener listener) {
		account = null;
	}

	public boolean canOpenEntrancePage() {
		Intent intent = new Intent("com.xiaomi.sdk.window.SHOW_ACTIVITY");
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public void miUniPayOnline(Activity activity, MiBuyInfoOnline order, Bundle roleInfo, OnPayProcessListener listener) {
		if (account == null) {
			listener.finishPayProcess(LOGIN_FAILED);
		} else {
			listener.finishPayProcess(paid ? 0 : PAY_FAILED);
		}
	}
}
