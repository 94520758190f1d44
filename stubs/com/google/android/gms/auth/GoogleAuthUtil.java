// Plain stand-in for Google Play services' sign-in: a token for each Google account on the device.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;

public class GoogleAuthUtil {

	/**
	 * A token made from the account and the scope, for an account of type "com.google" on this device.
	 */
	public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			if (account.name.equals(accountName)) {
				return "gtoken." + Base64.encodeToString(accountName.getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE)
						+ "." + Integer.toHexString(scope.hashCode());
			}
		}
		throw new GoogleAuthException("BadUsername");
	}

	/**
	 * A no-op here; Play services clears the cached token.
	 */
	public static void invalidateToken(Context context, String token) {
	}
}
