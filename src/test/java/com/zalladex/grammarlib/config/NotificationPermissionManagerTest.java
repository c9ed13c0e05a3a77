/*
 * Walks NotificationPermissionManager through the POST_NOTIFICATIONS states on a started
 * MainActivity. When the permission was never asked, the system prompt is expected and
 * checkNotificationPermission requests it. After one refusal, the rationale flag keeps the prompt
 * available. After a refusal for good, the rationale flag is false and the permission counts as
 * permanently disabled. Once granted, notifications count as enabled and the disabled state is
 * gone.
 */
package com.zalladex.grammarlib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.zalladex.grammarlib.activity.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationPermissionManagerTest {
	private static final String POST = Manifest.permission.POST_NOTIFICATIONS;

	@Test
	public void promptUntilRefusedForGoodThenOnlyTheSettings() {
		// With the requested flag cleared, a false rationale reads as never asked rather than
		// refused for good, so the prompt is expected at first.
		PrefManager.getInstance().setNotificationPermissionRequested(false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertFalse(NotificationPermissionManager.areNotificationsEnabled());
		assertTrue(NotificationPermissionManager.willShowSystemPermissionPrompt(activity));
		NotificationPermissionManager.checkNotificationPermission(activity);
		// The request is expected to name only POST_NOTIFICATIONS, as its first permission.
		assertEquals(POST, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		// refused once: the prompt may still ask
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(POST, true);
		assertTrue(NotificationPermissionManager.willShowSystemPermissionPrompt(activity));
		// refused for good: only the app's settings can help
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(POST, false);
		assertTrue(NotificationPermissionManager.isNotificationPermissionPermanentlyDiasbled(activity));
		assertFalse(NotificationPermissionManager.willShowSystemPermissionPrompt(activity));

		// Granting the permission is expected to outweigh the rationale flag, which was left false
		// above.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(POST);
		assertTrue(NotificationPermissionManager.areNotificationsEnabled());
		assertFalse(NotificationPermissionManager.isNotificationPermissionPermanentlyDiasbled(activity));
	}
}
