/*
 * Logs in through IGGLoginService in one of three ways: with the session saved on this device, as
 * the device's guest, or with a Google token. Each server answer goes to finishLogin. On success
 * it makes the session current, saves it for the next launch and passes it to onLoginFinished; on
 * failure the listener gets null. Results arrive through callbacks, so they reach the listener
 * after these methods have returned.
 */
package com.syvitia.sdk.account;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant.IGGLoginType;
import com.syvitia.sdk.error.IGGError;
import com.syvitia.sdk.service.IGGLoginService;

import java.io.IOException;
import java.util.Map;

/**
 * Logs the device in: its saved session, its guest, or a Google account.
 */
public class IGGAccountLogin {
	private static final String TAG = "IGGAccountLogin";

	public interface LoginListener {
		/**
		 * hasLocalSession says whether a saved session existed, and session is that rejected saved
		 * session, or null when there was none.
		 */
		void onLocalSessionExpired(boolean hasLocalSession, IGGAccountSession session);

		void onLoginFinished(IGGAccountSession session);
	}

	/**
	 * Continues the session that this device saved last while the server accepts it; otherwise
	 * tells onLocalSessionExpired and logs in as the device's guest.
	 */
	public void login(final LoginListener listener) {
		final IGGAccountSession saved = IGGAccountSession.restore();
		if (saved == null) {
			listener.onLocalSessionExpired(false, null);
			loginAsGuest(new IGGDeviceGuest(), listener);
			return;
		}
		new IGGLoginService().checkSession(saved.getAccesskey(), new IGGLoginService.LoginOperationListener() {
			@Override
			public void onLoginOperationFinished(IGGError error, Map<String, Object> result) {
				// Any error, a network failure included, is treated as an expired session and
				// falls back to a guest login.
				if (error.isOccurred()) {
					listener.onLocalSessionExpired(true, saved);
					loginAsGuest(new IGGDeviceGuest(), listener);
				} else {
					// Passes the saved login type because finishLogin takes the type from its
					// caller, not from the server's answer.
					finishLogin(error, result, saved.getLoginType(), listener);
				}
			}
		});
	}

	public void loginAsGuest(IGGDeviceGuest guest, final LoginListener listener) {
		new IGGLoginService().guestLogin(guest.getReadableIdentifier(), new IGGLoginService.LoginOperationListener() {
			@Override
			public void onLoginOperationFinished(IGGError error, Map<String, Object> result) {
				finishLogin(error, result, IGGLoginType.GUEST, listener);
			}
		});
	}

	/**
	 * Gets a token for the email from Google in the background, then logs in with it as a
	 * "googleplus" third-party account.
	 */
	public void loginWithGooglePlay(final String email, Activity activity, final LoginListener listener) {
		// getToken blocks on the network, so it runs in doInBackground, and onPostExecute then
		// continues on the main thread.
		AsyncTask<Object, Integer, Object> task = new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				try {
					return GoogleAuthUtil.getToken(IGGSDK.sharedInstance().getApplication(), email,
							"oauth2:https://www.googleapis.com/auth/plus.me https://www.googleapis.com/auth/userinfo.profile");
				} catch (GoogleAuthException e) {
					Log.e(TAG, "loginWithGooglePlay: " + e.getMessage());
				} catch (IOException e) {
					Log.e(TAG, "loginWithGooglePlay: " + e.getMessage());
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Either exception leaves the result null, and the listener then gets null without
				// any call to the account server.
				if (result == null) {
					listener.onLoginFinished(null);
					return;
				}
				new IGGLoginService().thirdAccountLogin("googleplus", (String) result, new IGGLoginService.LoginOperationListener() {
					@Override
					public void onLoginOperationFinished(IGGError error, Map<String, Object> result) {
						finishLogin(error, result, IGGLoginType.GOOGLE_PLAY, listener);
					}
				});
			}
		};
		// The single null argument is ignored, since doInBackground never reads its params.
		task.execute(new Object[]{null});
	}

	private void finishLogin(IGGError error, Map<String, Object> result, IGGLoginType loginType, LoginListener listener) {
		if (error.isOccurred()) {
			Log.e(TAG, "login failed: " + error.getType());
			listener.onLoginFinished(null);
			return;
		}
		// The result's values are strings, so has_bind is true only for "1"; a missing key gives
		// false, and a missing iggid gives a null id.
		IGGAccountSession session = new IGGAccountSession((String) result.get("iggid"), (String) result.get("access_key"),
				loginType, "1".equals(result.get("has_bind")));
		IGGAccountSession.currentSession = session;
		session.save();
		listener.onLoginFinished(session);
	}
}
