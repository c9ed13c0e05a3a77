package com.zalladex.grammarlib.config;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.model.ActivationKey;
import com.zalladex.grammarlib.net.UtilsRestClient;

import java.text.DateFormat;
import java.util.Date;

/**
 * The activation key of this installation. A key is kept only when the app's server accepts it,
 * with the state that the server gives it.
 */
public class ActivationKeyManager {

	public interface OnActivationListener {
		/**
		 * refused: the server answered and did not accept the key (false when it was not reached).
		 */
		void onActivationChecked(boolean activated, boolean refused);
	}

	private static ActivationKeyManager instance;

	public static ActivationKeyManager getInstance() {
		if (instance == null) {
			instance = new ActivationKeyManager();
		}
		return instance;
	}

	/**
	 * The accepted key, or null when there is none.
	 */
	public ActivationKey getActivationKey() {
		String json = PrefManager.getInstance().getActivationKey();
		return json == null ? null : new Gson().fromJson(json, ActivationKey.class);
	}

	/**
	 * All but the last four characters hidden.
	 */
	public static String getMaskedKey(String key) {
		if (key == null) return "";
		int shown = Math.min(4, key.length() / 2);
		StringBuilder masked = new StringBuilder();
		for (int i = 0; i < key.length() - shown; i++) {
			masked.append(key.charAt(i) == '-' ? '-' : '*');
		}
		return masked.append(key.substring(key.length() - shown)).toString();
	}

	/**
	 * 2 = active with no expiration, 1 = active, 0 = expired or no key.
	 */
	public int getActivationKeyStatus() {
		ActivationKey key = getActivationKey();
		if (key == null || key.getStatus() <= 0) return 0;
		if (key.getStatus() == 2) return 2;
		return System.currentTimeMillis() < key.getSoftExpirationDate() ? 1 : 0;
	}

	public String getActivationKeySoftExpirationDate() {
		ActivationKey key = getActivationKey();
		return key == null ? "" : DateFormat.getDateInstance().format(new Date(key.getSoftExpirationDate()));
	}

	/**
	 * Asks the server about the key and keeps it when the server accepts it.
	 */
	public void activate(String key, OnActivationListener listener) {
		UtilsRestClient client = new UtilsRestClient(AppLib.getContext());
		client.setOnResponseRetrievedListener((success, endpoint, result) -> {
			ActivationKey accepted = null;
			if (success) {
				try {
					accepted = new Gson().fromJson(result, ActivationKey.class);
				} catch (JsonParseException e) {
					LogManager.getInstance().logException(e);
				}
			}
			if (accepted != null && accepted.getStatus() > 0) {
				accepted.setKey(key);
				PrefManager.getInstance().setActivationKey(new Gson().toJson(accepted));
				listener.onActivationChecked(true, false);
			} else {
				listener.onActivationChecked(false, result != null);
			}
		});
		client.checkActivationKey(key);
	}
}
