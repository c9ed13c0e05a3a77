package com.zalladex.grammarlib.model;

/**
 * An activation key that the app's server accepted, with the state the server gave it:
 * status 2 = active with no expiration, 1 = active until softExpirationDate (ms), 0 or less =
 * expired.
 */
public class ActivationKey {
	private String key;
	private int status;
	private long softExpirationDate;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getStatus() {
		return status;
	}

	public long getSoftExpirationDate() {
		return softExpirationDate;
	}
}
