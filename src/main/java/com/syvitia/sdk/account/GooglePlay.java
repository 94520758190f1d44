/*
 * Returns the names (email addresses) of this device's "com.google" accounts in the order
 * AccountManager gives them, or an empty array when there are none. The SDK's application must be
 * set first.
 */
package com.syvitia.sdk.account;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.syvitia.sdk.IGGSDK;

/**
 * The Google accounts on this device.
 */
public class GooglePlay {

	public static String[] getLocalRegisteredEmails() {
		Account[] accounts = AccountManager.get(IGGSDK.sharedInstance().getApplication()).getAccountsByType("com.google");
		String[] emails = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			emails[i] = accounts[i].name;
		}
		return emails;
	}
}
