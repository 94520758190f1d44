/*
 * Holds the SDK's settings in one lazily made shared instance: the game's application, ids, keys
 * and platform. The login, payment and push code read them through sharedInstance().
 * setApplication must come before initialize or getPreferences, because both open the
 * application's "IGGSDK" preferences. initialize must come before a guest login or a push
 * registration reads the device register id.
 */
package com.syvitia.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.syvitia.sdk.IGGSDKConstant.IGGFamily;
import com.syvitia.sdk.IGGSDKConstant.IGGIDC;
import com.syvitia.sdk.IGGSDKConstant.IGGPlatform;

import java.util.UUID;

/**
 * The SDK's configuration, set by the game before it logs in.
 */
public class IGGSDK {
	static final String PREFERENCES = "IGGSDK";
	private static final String KEY_DEVICE_REGISTER_ID = "device_register_id";

	private static IGGSDK instance;

	private IGGPlatform platform = IGGPlatform.IGG;
	private IGGFamily family = IGGFamily.IGG;
	private IGGIDC idc;
	private Application application;
	private String gameId;
	private String secretKey;
	private String paymentKey;
	private String gcmSenderId;
	private String deviceRegisterId;

	/**
	 * Synchronized, so two threads asking at the same moment get the same instance.
	 */
	public static synchronized IGGSDK sharedInstance() {
		if (instance == null) {
			instance = new IGGSDK();
		}
		return instance;
	}

	/**
	 * Makes this device's register id the first time and keeps it in the application's preferences.
	 */
	public void initialize() {
		SharedPreferences preferences = getPreferences();
		// On first run the key is absent, so a new UUID is made and committed. Later runs read the
		// same value back, and the device keeps one register id across launches.
		deviceRegisterId = preferences.getString(KEY_DEVICE_REGISTER_ID, null);
		if (deviceRegisterId == null) {
			deviceRegisterId = UUID.randomUUID().toString();
			preferences.edit().putString(KEY_DEVICE_REGISTER_ID, deviceRegisterId).commit();
		}
	}

	/**
	 * MODE_PRIVATE keeps the file readable only by this app.
	 */
	public SharedPreferences getPreferences() {
		return application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public String getDeviceRegisterId() {
		return deviceRegisterId;
	}

	public IGGPlatform getPlatform() {
		return platform;
	}

	public void setPlatform(IGGPlatform platform) {
		this.platform = platform;
	}

	public IGGFamily getFamily() {
		return family;
	}

	public void setFamily(IGGFamily family) {
		this.family = family;
	}

	public IGGIDC getIDC() {
		return idc;
	}

	public Application getApplication() {
		return application;
	}

	public void setApplication(Application application) {
		this.application = application;
	}

	public String getGameId() {
		return gameId;
	}

	public void setGameId(String gameId) {
		this.gameId = gameId;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getPaymentKey() {
		return paymentKey;
	}

	public void setPaymentKey(String paymentKey) {
		this.paymentKey = paymentKey;
	}

	public String getGCMSenderId() {
		return gcmSenderId;
	}

	public void setGCMSenderId(String gcmSenderId) {
		this.gcmSenderId = gcmSenderId;
	}
}
