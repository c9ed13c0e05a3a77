package com.zalladex.grammarlib.inapp;

import android.content.Intent;

/**
 * Buying through an app store: the store connection, its products and the purchase of one.
 */
public interface InAppBilling {
	void buyClick(String productId);

	boolean isSetupFinished();

	void destroy();

	void initInapp();

	boolean isProductsLoaded();

	String getProductsLoadDebugStatus();

	void loadProducts();

	void loadProducts(boolean forceReload);

	void handleActivityResult(int requestCode, int resultCode, Intent data);
}
