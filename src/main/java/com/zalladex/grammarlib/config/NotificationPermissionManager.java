package com.zalladex.grammarlib.config;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zalladex.grammarlib.AppLib;

/**
 * Whether the app may post notifications, and the ways to let it: the system prompt for the
 * POST_NOTIFICATIONS permission (Android 13 and up) while it can still be shown, else the app's
 * notification settings.
 */
public class NotificationPermissionManager {

	public static final int REQUEST_CODE_POST_NOTIFICATIONS = 7001;

	/**
	 * True when the system lets the app's notifications through: the permission is granted
	 * (Android 13 and up) and they are not turned off in the app's settings.
	 */
	public static boolean areNotificationsEnabled() {
		return hasPermission() && NotificationManagerCompat.from(AppLib.getContext()).areNotificationsEnabled();
	}

	private static boolean hasPermission() {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
				|| ContextCompat.checkSelfPermission(AppLib.getContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * True when notifications are off and no system prompt can turn them on: the permission was
	 * refused for good ("don't ask again", or asked before and no rationale is due), or they are
	 * turned off in the app's settings. Only the app's settings can help then.
	 */
	public static boolean isNotificationPermissionPermanentlyDiasbled(Activity activity) {
		if (areNotificationsEnabled()) return false;
		if (hasPermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
		return PrefManager.getInstance().isNotificationPermissionRequested()
				&& !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
	}

	public static boolean willShowSystemPermissionPrompt(Activity activity) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& !hasPermission()
				&& !isNotificationPermissionPermanentlyDiasbled(activity);
	}

	/**
	 * Shows the system prompt for the permission when it is not granted yet.
	 */
	public static void checkNotificationPermission(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || hasPermission()) return;
		PrefManager.getInstance().setNotificationPermissionRequested(true);
		ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE_POST_NOTIFICATIONS);
	}

	public static void openAppNotificationSettings(Activity activity) {
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
		} else {
			intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		}
		activity.startActivity(intent);
	}

	/**
	 * True when the user has to act to get the notifications: the setting is off or the system
	 * blocks them.
	 */
	public static boolean needsUserActionForNotifications(Activity activity, boolean notificationWanted) {
		return !notificationWanted || !areNotificationsEnabled();
	}

	/**
	 * The text that tells the user what to do, or null when nothing is needed: the setting is off
	 * (disabledText), the system prompt will ask (allowText), or only the app's settings can turn
	 * them on (appDisabledText).
	 */
	public static String getNotificationActionHint(Activity activity, boolean notificationWanted, String allowText,
			String disabledText, String appDisabledText) {
		if (!notificationWanted) return disabledText;
		if (areNotificationsEnabled()) return null;
		return willShowSystemPermissionPrompt(activity) ? allowText : appDisabledText;
	}

	/**
	 * Does the user's part as far as the app can: with notifications let through, turns the
	 * setting on (onEnabled); else shows the system prompt, or opens the app's notification
	 * settings when no prompt can be shown.
	 */
	public static void resolveNotificationIssue(Activity activity, boolean notificationWanted, Runnable onEnabled) {
		if (areNotificationsEnabled()) {
			if (!notificationWanted) onEnabled.run();
		} else if (willShowSystemPermissionPrompt(activity)) {
			checkNotificationPermission(activity);
		} else {
			openAppNotificationSettings(activity);
		}
	}
}
