// Plain stand-in for Google Play services' failure when the services are missing or outdated.
package com.google.android.gms.auth;

import android.content.Intent;

public class GooglePlayServicesAvailabilityException extends UserRecoverableAuthException {
	public GooglePlayServicesAvailabilityException(String message, Intent intent) {
		super(message, intent);
	}
}
