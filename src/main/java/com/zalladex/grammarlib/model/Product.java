package com.zalladex.grammarlib.model;

/**
 * A product of the app store: its SKU, its price as the store formats it, and its type
 * ("inapp" or "subs"). Kept in the preferences as JSON.
 */
public class Product {
	private String sku;
	private String price;
	private String type;
	private long priceMicros;
	private String currencyCode;

	public Product(String sku, String price, String type) {
		this.sku = sku;
		this.price = price;
		this.type = type;
	}

	public Product(String sku, String price, String type, long priceMicros, String currencyCode) {
		this(sku, price, type);
		this.priceMicros = priceMicros;
		this.currencyCode = currencyCode;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getType() {
		return type;
	}

	public long getPriceMicros() {
		return priceMicros;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}
}
