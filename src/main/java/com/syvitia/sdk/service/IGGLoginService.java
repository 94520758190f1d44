package com.syvitia.sdk.service;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGError;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The account server's login, session and third-party bind calls.
 */
public class IGGLoginService {

	public interface LoginOperationListener {
		void onLoginOperationFinished(IGGError error, Map<String, Object> result);
	}

	/**
	 * Logs in as the device's guest; the result holds "iggid", "access_key" and "has_bind".
	 */
	public void guestLogin(String guestId, LoginOperationListener listener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("m_guest", guestId);
		request("/public/GuestLogin", parameters, listener);
	}

	/**
	 * Asks whether the server still accepts the session; the result is the session as the server
	 * knows it.
	 */
	public void checkSession(String accessKey, LoginOperationListener listener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", accessKey);
		request("/public/CheckSession", parameters, listener);
	}

	/**
	 * Logs in with a third-party account's access key, as guestLogin does.
	 */
	public void thirdAccountLogin(String thirdType, String thirdAccessKey, LoginOperationListener listener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("type", thirdType);
		parameters.put("access_token", thirdAccessKey);
		request("/public/ThirdAccountLogin", parameters, listener);
	}

	/**
	 * Binds a third-party account to the session; the result's "success" is "1" or "0", and a
	 * refusal carries the server's "errCode".
	 */
	public void thirdAccountBind(String accessKey, String thirdType, String thirdAccessKey, final LoginOperationListener listener) {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("access_key", accessKey);
		parameters.put("type", thirdType);
		parameters.put("access_token", thirdAccessKey);
		request("/public/ThirdAccountBind", parameters, new LoginOperationListener() {
			@Override
			public void onLoginOperationFinished(IGGError error, Map<String, Object> result) {
				// A refusal becomes a normal answer with success "0" and the server's errCode
				// (errCode is "0" when the answer lacks it), so only NETWORK errors reach the
				// listener as errors.
				if (error.getType() == IGGError.Type.BUSINESS) {
					result = new HashMap<String, Object>();
					result.put("success", "0");
					result.put("errCode", String.valueOf(((JSONObject) error.userData).optInt("errCode")));
					error = IGGError.noneError();
				} else if (error.isNone()) {
					// result is never null here, since request builds a map whenever the error is
					// NONE.
					result.put("success", "1");
				}
				listener.onLoginOperationFinished(error, result);
			}
		});
	}

	private void request(String URI, HashMap<String, String> parameters, final LoginOperationListener listener) {
		// Every call carries the game id, added here so that callers need not add it.
		parameters.put("m_game_id", IGGSDK.sharedInstance().getGameId());
		new IGGService().CGIRequest(IGGURLHelper.getCGIURL(URI), parameters, new IGGService.CGIRequestListener() {
			@Override
			public void onCGIRequestFinished(IGGError error, JSONObject responseJSON, String responseRaw) {
				// Stays null on any error; becomes an empty map when the answer has no "result"
				// object.
				Map<String, Object> result = null;
				if (error.isNone()) {
					result = new HashMap<String, Object>();
					JSONObject data = responseJSON.optJSONObject("result");
					if (data != null) {
						for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
							String key = keys.next();
							// Every value becomes a string, e.g. a has_bind of 1 becomes "1",
							// which finishLogin compares against.
							result.put(key, data.optString(key));
						}
					}
				}
				listener.onLoginOperationFinished(error, result);
			}
		});
	}
}
