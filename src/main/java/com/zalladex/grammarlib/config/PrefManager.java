package com.zalladex.grammarlib.config;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.model.User;

/**
 * The app's settings, kept in the default SharedPreferences. A setting that the settings screen
 * shows is kept under the key of its row, so the screen's checkboxes and this class stay in step.
 */
public class PrefManager {
	private static PrefManager instance;
	private final SharedPreferences prefs;

	private PrefManager() {
		prefs = PreferenceManager.getDefaultSharedPreferences(AppLib.getContext());
	}

	public static PrefManager getInstance() {
		if (instance == null) {
			instance = new PrefManager();
		}
		return instance;
	}

	public SharedPreferences getReader() {
		return prefs;
	}

	private void put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	private void put(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	private void put(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public User getUser() {
		String json = prefs.getString("user", null);
		return json == null ? null : new Gson().fromJson(json, User.class);
	}

	public void setUser(User user) {
		put("user", new Gson().toJson(user));
	}

	public String getAppLanguage() {
		return prefs.getString("app_language", AppLib.APP_PREDEFINED_LNG);
	}

	public void setAppLanguage(String language) {
		put("app_language", language);
	}

	public boolean isSetAppLanguage() {
		return getAppLanguage() != null && !getAppLanguage().isEmpty();
	}
}
