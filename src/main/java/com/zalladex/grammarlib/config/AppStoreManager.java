package com.zalladex.grammarlib.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the store pages of other apps.
 */
public class AppStoreManager {

	/**
	 * Opens an App Store link (e.g. "https://apps.apple.com/app/id...") with whatever handles it.
	 */
	public static void openIosAppStore(Context context, String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		context.startActivity(intent);
	}
}
