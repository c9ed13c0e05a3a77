package com.zalladex.grammarlib.config;

import com.zalladex.grammarlib.model.Purchase;

import java.util.List;

/**
 * Takes the purchases the app store reported as new. They are written to the app's log; the owned
 * SKUs themselves are kept by ProdManager.
 */
public class PurchaseManager {
	private static PurchaseManager instance;

	public static PurchaseManager getInstance() {
		if (instance == null) {
			instance = new PurchaseManager();
		}
		return instance;
	}

	public void handlePurchasesFromIAP(List<Purchase> purchases) {
		for (Purchase purchase : purchases) {
			LogManager.getInstance().log("Purchase of " + purchase.getSku() + " at " + purchase.getPurchaseTime());
		}
	}
}
