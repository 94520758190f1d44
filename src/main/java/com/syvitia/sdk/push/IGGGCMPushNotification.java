package com.syvitia.sdk.push;

import android.util.Log;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGService;

import java.util.HashMap;

/**
 * This device's registration for cloud messages with the push server. Requests run one after
 * another, so an uninitialize right after initialize removes the registration once it is made.
 */
public class IGGGCMPushNotification extends IGGPushNotification {
	private static final String TAG = "IGGGCMPushNotification";

	public interface RegisterListener {
		/** error is NONE once registered, BUSINESS when the server refused, NETWORK when unreachable. */
		void onRegisterFinished(IGGError error);
	}

	/**
	 * Fixed per instance; initialize makes a new instance for each IGG id.
	 */
	private final String iggId;
	private RegisterListener registerListener;

	IGGGCMPushNotification(String iggId) {
		this.iggId = iggId;
	}

	/**
	 * Tells the listener, on the main thread, how the registration that initialize started ended.
	 */
	public void setRegisterListener(RegisterListener listener) {
		// A registration that ends while no listener is set is only logged.
		registerListener = listener;
	}

	void register() {
		new IGGService().request(IGGURLHelper.getDeviceRegisterAPI("/api/register_device.php"), parameters(), new IGGService.RequestListener() {
			@Override
			public void onRequestFinished(IGGError error, String responseRaw) {
				Log.i(TAG, "register: " + responseRaw);
				// The server answers with text, not JSON; any answer other than
				// GCM_REGISTERED_SUCCESS_INFO is a refusal, passed on as BUSINESS with the answer
				// in addtionalDescription.
				if (error.isNone() && !IGGSDKConstant.GCM_REGISTERED_SUCCESS_INFO.equals(responseRaw)) {
					error = new IGGError(IGGError.Type.BUSINESS, null);
					error.addtionalDescription = responseRaw;
				}
				if (registerListener != null) {
					registerListener.onRegisterFinished(error);
				}
			}
		});
	}

	/**
	 * Removes this device's registration from the push server.
	 */
	public void uninitialize() {
		// Sends the same parameters as register, so the server can match the registration.
		new IGGService().request(IGGURLHelper.getDeviceRegisterAPI("/api/unregister_device.php"), parameters(), new IGGService.RequestListener() {
			@Override
			public void onRequestFinished(IGGError error, String responseRaw) {
				Log.i(TAG, "unregister: " + responseRaw);
			}
		});
	}

	private HashMap<String, String> parameters() {
		HashMap<String, String> parameters = new HashMap<String, String>();
		// Needs IGGSDK initialized and configured; an unset value is sent as null.
		parameters.put("device_id", IGGSDK.sharedInstance().getDeviceRegisterId());
		parameters.put("game_id", IGGSDK.sharedInstance().getGameId());
		parameters.put("sender_id", IGGSDK.sharedInstance().getGCMSenderId());
		parameters.put("iggid", iggId);
		return parameters;
	}
}
