/*
 * Represents one logged-in account and keeps it in the SDK's preferences between launches: save
 * writes the id, access key and login type, and restore reads them back. currentSession holds the
 * session that IGGAccountLogin finished last.
 */
package com.syvitia.sdk.account;

import android.content.SharedPreferences;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;

/**
 * A logged-in account: its IGG id, the access key of its session and how it logged in.
 */
public class IGGAccountSession {
	private static final String KEY_IGG_ID = "session_igg_id";
	private static final String KEY_ACCESS_KEY = "session_access_key";
	private static final String KEY_LOGIN_TYPE = "session_login_type";

	public static IGGAccountSession currentSession;

	private String IGGId;
	private String accesskey;
	private IGGLoginType loginType;
	private boolean hasBind;

	IGGAccountSession(String IGGId, String accesskey, IGGLoginType loginType, boolean hasBind) {
		this.IGGId = IGGId;
		this.accesskey = accesskey;
		this.loginType = loginType;
		this.hasBind = hasBind;
	}

	/**
	 * The session that this device saved last, or null.
	 */
	static IGGAccountSession restore() {
		SharedPreferences preferences = IGGSDK.sharedInstance().getPreferences();
		String accesskey = preferences.getString(KEY_ACCESS_KEY, null);
		// The access key alone decides whether a saved session exists; a missing id is read as "".
		if (accesskey == null) {
			return null;
		}
		// hasBind isn't stored, so a restored session starts as false. valueOf throws
		// IllegalArgumentException if the stored name matches no IGGLoginType constant.
		return new IGGAccountSession(preferences.getString(KEY_IGG_ID, ""), accesskey,
				IGGLoginType.valueOf(preferences.getString(KEY_LOGIN_TYPE, IGGLoginType.NONE.name())), false);
	}

	void save() {
		IGGSDK.sharedInstance().getPreferences().edit().putString(KEY_IGG_ID, IGGId)
				.putString(KEY_ACCESS_KEY, accesskey).putString(KEY_LOGIN_TYPE, loginType.name()).commit();
	}

	public String getIGGId() {
		return IGGId;
	}

	public String getAccesskey() {
		return accesskey;
	}

	public IGGLoginType getLoginType() {
		return loginType;
	}

	/**
	 * A session restored without a stored id has "" as its id and is therefore not valid.
	 */
	public boolean isValid() {
		return IGGId != null && IGGId.length() > 0 && accesskey != null && accesskey.length() > 0;
	}

	public boolean isHasBind() {
		return hasBind;
	}

	public void setHasBind(boolean hasBind) {
		this.hasBind = hasBind;
	}
}
