package com.zalladex.grammarlib.config.firebase;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

/**
 * The app's remote settings that buying uses: the SKUs of the three plans and of the bundles.
 * There is no Firebase project here, so the values are the app's own defaults (res/values/arrays_billing.xml).
 */
public class FirebaseConfigManager {
	private static FirebaseConfigManager instance;

	public static FirebaseConfigManager getInstance() {
		if (instance == null) {
			instance = new FirebaseConfigManager();
		}
		return instance;
	}

	/** The plan SKUs, in the order of the plan buttons. */
	public String[] getSkus() {
		return AppLib.getResource().getStringArray(R.array.billing_skus);
	}

	/** The SKUs of the bundles of this app with the apps of MyContentProvider.getBundledProducts(). */
	public String[] getSkusMulti() {
		return AppLib.getResource().getStringArray(R.array.billing_skus_multi);
	}
}
