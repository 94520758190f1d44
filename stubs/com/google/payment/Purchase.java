// Billing stand-in for the in-app billing helper's purchase: the product bought, its developer payload and its purchase token.
package com.google.payment;

public class Purchase {
	private final String sku;
	private final String developerPayload;
	private final String token;

	Purchase(String sku, String developerPayload, String token) {
		this.sku = sku;
		this.developerPayload = developerPayload;
		this.token = token;
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}
}
