package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDK;

/**
 * This device's guest identity, made from the SDK's device register id.
 */
public class IGGDeviceGuest {
	private String identifier;

	public IGGDeviceGuest() {
		// Read at construction; null when IGGSDK.initialize has not run.
		identifier = IGGSDK.sharedInstance().getDeviceRegisterId();
	}

	public String getReadableIdentifier() {
		return identifier;
	}
}
