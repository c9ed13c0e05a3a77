/*
 * Reads and writes the app's settings and small stored values (user, language, switches, reminder
 * times, owned SKUs, cached products) in one SharedPreferences store, reached through a lazily
 * created single instance. Each getter reads its key with the default that applies while nothing
 * has been saved, and each setter goes through one of the private put overloads. Objects and lists
 * are stored as Gson JSON strings and rebuilt on every read. getReader() hands out the same store,
 * so other classes, such as ZooManager for "zoo_nuts", can read keys that have no getter here.
 */
package com.zalladex.grammarlib.config;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.model.Product;
import com.zalladex.grammarlib.model.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

	/**
	 * The instance is built on the first call, and its constructor reads AppLib.getContext(), so
	 * that context must be available before any setting is read.
	 */
	public static PrefManager getInstance() {
		if (instance == null) {
			instance = new PrefManager();
		}
		return instance;
	}

	public SharedPreferences getReader() {
		return prefs;
	}

	/**
	 * Each put opens its own editor and calls apply(): reads from prefs see the new value at once,
	 * while the disk write happens later in the background.
	 */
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
		// A missing key gives null, not an empty User, so callers must handle a user that was
		// never saved.
		String json = prefs.getString("user", null);
		return json == null ? null : new Gson().fromJson(json, User.class);
	}

	public void setUser(User user) {
		// The whole User is turned into JSON under "user" and replaces any earlier one; getUser()
		// rebuilds it with the same Gson mapping.
		put("user", new Gson().toJson(user));
	}

	public String getAppLanguage() {
		// Falls back to AppLib.APP_PREDEFINED_LNG when no language is stored, so
		// isSetAppLanguage() depends on that constant as well as on the stored value.
		return prefs.getString("app_language", AppLib.APP_PREDEFINED_LNG);
	}

	public void setAppLanguage(String language) {
		put("app_language", language);
	}

	public boolean isSetAppLanguage() {
		// True only for a non-null, non-empty language, whether it was stored or is the fallback.
		return getAppLanguage() != null && !getAppLanguage().isEmpty();
	}

	public boolean isAppSoundsEnabled() {
		return prefs.getBoolean("app_sounds", true);
	}

	public void setAppSoundsEnabled(boolean value) {
		put("app_sounds", value);
	}

	public boolean isTestTimerEnabled() {
		return prefs.getBoolean("app_test_timer", true);
	}

	public void setTestTimerEnabled(boolean value) {
		put("app_test_timer", value);
	}

	public boolean isTestAnimationsEnabled() {
		return prefs.getBoolean("app_test_animations", true);
	}

	public void setTestAnimationsEnabled(boolean value) {
		put("app_test_animations", value);
	}

	public boolean isZooEnabled() {
		return prefs.getBoolean("app_zoo", true);
	}

	public void setZooEnabled(boolean value) {
		put("app_zoo", value);
	}

	public boolean isRecommendationPopupEnabled() {
		return prefs.getBoolean("recommendation_popup_enabled", true);
	}

	public void setRecommendationPopupEnabled(boolean value) {
		put("recommendation_popup_enabled", value);
	}

	public boolean isHideCompletedPlansEnabled() {
		// Unlike the sound, timer, animation, zoo and notification switches, which default to
		// true, this one defaults to false.
		return prefs.getBoolean("hide_completed_plans", false);
	}

	public void setHideCompletedPlansEnabled(boolean value) {
		put("hide_completed_plans", value);
	}

	public boolean isNotificationTestPlanTodayTestsEnabled() {
		return prefs.getBoolean("notification_testplan_today_tests", true);
	}

	public void setNotificationTestPlanTodayTestsEnabled(boolean value) {
		put("notification_testplan_today_tests", value);
	}

	public boolean isRecommendationNotificationEnabled() {
		return prefs.getBoolean("recommendation_notification_enabled", true);
	}

	public void setRecommendationNotificationEnabled(boolean value) {
		put("recommendation_notification_enabled", value);
	}

	public boolean isStreakNotificationsEnabled() {
		return prefs.getBoolean("streak_notifications", true);
	}

	public void setStreakNotificationsEnabled(boolean value) {
		put("streak_notifications", value);
	}

	/**
	 * Hour and minute are stored under separate keys; with neither saved, the reminder time is
	 * 17:00.
	 */
	public int getNotificationTimerHour() {
		return prefs.getInt("notification_timer_hour", 17);
	}

	public void setNotificationTimerHour(int value) {
		put("notification_timer_hour", value);
	}

	public int getNotificationTimerMinute() {
		return prefs.getInt("notification_timer_minute", 0);
	}

	public void setNotificationTimerMinute(int value) {
		put("notification_timer_minute", value);
	}

	public int getStreakReminderTimerHour() {
		// The defaults come from StreakManager's constants, so changing them there moves the
		// reminder for users who never set one.
		return prefs.getInt("streak_reminder_time_hour", StreakManager.DEFAULT_REMINDER_HOUR);
	}

	public void setStreakReminderTimerHour(int value) {
		put("streak_reminder_time_hour", value);
	}

	public int getStreakReminderTimerMinute() {
		return prefs.getInt("streak_reminder_time_minute", StreakManager.DEFAULT_REMINDER_MINUTE);
	}

	public void setStreakReminderTimerMinute(int value) {
		put("streak_reminder_time_minute", value);
	}

	public int getGradingMethod() {
		return prefs.getInt("app_grading_method", AppLib.DEFAULT_GRADING_SYSTEM);
	}

	public void setGradingMethod(int value) {
		put("app_grading_method", value);
	}

	public int getQuestionDelay() {
		// Returns 1000 until a value is stored under "question_delay"; this class has no setter
		// for that key.
		return prefs.getInt("question_delay", 1000);
	}

	public int getTestSwipeHintShownCount() {
		return prefs.getInt("test_swipe_hint_shown_count", 0);
	}

	public void setTestSwipeHintShownCount(int value) {
		put("test_swipe_hint_shown_count", value);
	}

	public int getDailyQuestMaxRecommendations() {
		return prefs.getInt("daily_quest_max_recommendations", 3);
	}

	public void setDailyQuestMaxRecommendations(int value) {
		put("daily_quest_max_recommendations", value);
	}

	public String getDailyQuestPreparedDate() {
		// Returns null until a date is first stored.
		return prefs.getString("daily_quest_prepared_date", null);
	}

	public void setDailyQuestPreparedDate(String value) {
		put("daily_quest_prepared_date", value);
	}

	public void setDismissedTimezonePrompt(String value) {
		put("dismissed_timezone_prompt", value);
	}

	public boolean isFRWLanguageChange() {
		return prefs.getBoolean("frw_language_change", false);
	}

	public void setFRWLanguageChange(boolean value) {
		put("frw_language_change", value);
	}

	public boolean isFRWShown() {
		return prefs.getBoolean("frw_shown", false);
	}

	public void setFRWShown(boolean value) {
		put("frw_shown", value);
	}

	public boolean getNotShowRewardedVideoDialog() {
		return prefs.getBoolean("not_show_rewarded_video_dialog", false);
	}

	public void setNotShowRewardedVideoDialog(boolean value) {
		put("not_show_rewarded_video_dialog", value);
	}

	public boolean isStreakCompletionDialogShown() {
		return prefs.getBoolean("streak_completion_dialog_shown", false);
	}

	public void setStreakCompletionDialogShown(boolean value) {
		put("streak_completion_dialog_shown", value);
	}

	public boolean isNotificationPermissionRequested() {
		return prefs.getBoolean("notification_permission_requested", false);
	}

	public void setNotificationPermissionRequested(boolean value) {
		put("notification_permission_requested", value);
	}

	public String getActivationKey() {
		// Returns null while nothing is stored; the string is kept exactly as it was given.
		return prefs.getString("activation_key", null);
	}

	public void setActivationKey(String json) {
		put("activation_key", json);
	}

	/** The SKUs the user owns (a copy; empty when none). */
	public List<String> getPaidProductSKUs() {
		// Gson turns the stored JSON array into a String[], and copying it into a new ArrayList
		// gives a list that can be changed, which ProdManager's storeOwnedProduct and
		// removeOwnedProduct need before they write it back. For example, ["math_full_1y"] becomes
		// a list of one SKU, and a missing key gives an empty list.
		String json = prefs.getString("paid_product_skus", null);
		return json == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(new Gson().fromJson(json, String[].class)));
	}

	public void setPaidProductSKUs(List<String> skus) {
		put("paid_product_skus", new Gson().toJson(skus));
	}

	/** The products the store last described (empty when none). */
	public List<Product> getProducts() {
		// A missing key defaults to "", which the isEmpty() check turns into an empty list;
		// otherwise the JSON array is rebuilt into Product objects in a list that can be changed.
		String json = prefs.getString("products", "");
		return json.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(new Gson().fromJson(json, Product[].class)));
	}

	public void setProducts(List<Product> products) {
		// Overwrites the whole cached list; ProdManager.storeProducts passes the store's latest
		// products here.
		put("products", new Gson().toJson(products));
	}
}
