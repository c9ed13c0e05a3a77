package com.zalladex.grammarlib.model;

/**
 * A purchase the app store reported: its token, the SKU bought and when.
 */
public class Purchase {
	private final String purchaseToken;
	private final String sku;
	private final long purchaseTime;

	public Purchase(String purchaseToken, String sku, long purchaseTime) {
		this.purchaseToken = purchaseToken;
		this.sku = sku;
		this.purchaseTime = purchaseTime;
	}

	public String getPurchaseToken() {
		return purchaseToken;
	}

	public String getSku() {
		return sku;
	}

	public long getPurchaseTime() {
		return purchaseTime;
	}
}
