/*
 * Drives the PreferenceFragmentCompat of PreferencesActivity row by row. Each test clicks a
 * preference and checks what ends up in PrefManager, the alarm manager, the fragment's summaries
 * or other screens. The activity is set up fresh before each test, and the fragment is found in
 * android.R.id.content. clickRow clicks a row and returns the DialogFragment it opens, looked up
 * by tag; click presses a button inside such a dialog. Both idle the main looper so that fragment
 * transactions and posted work finish before the test looks. The language test restores shared
 * state afterwards, and the streak test talks to a local server.
 */
package com.zalladex.grammarlib.activity.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogEnterName;
import com.zalladex.grammarlib.activity.dialog.DialogYesNo2;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.net.UtilsRestClient;
import com.zalladex.server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {
	/**
	 * Kept so tests can pause and resume the screen; activity and fragment are fetched again when
	 * the screen is recreated.
	 */
	private ActivityController<PreferencesActivity> controller;
	private PreferencesActivity activity;
	private PreferenceFragmentCompat fragment;

	@Before
	public void openScreen() {
		controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
		activity = controller.get();
		fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	/**
	 * The cast is unchecked and T comes from the caller's variable, so a fragment of another type
	 * fails with a ClassCastException where it is assigned.
	 */
	private <T extends DialogFragment> T clickRow(String key, String dialogTag) {
		fragment.findPreference(key).performClick();
		// Showing a DialogFragment commits a transaction that only runs when the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		return (T) activity.getSupportFragmentManager().findFragmentByTag(dialogTag);
	}

	private void click(DialogFragment dialog, int buttonId) {
		dialog.getDialog().findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsMenuItemOpensTheScreen() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The menu handler is called directly with a fake item instead of opening the options
		// menu.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		assertEquals(PreferencesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void checkboxIsStored() {
		boolean before = PrefManager.getInstance().isAppSoundsEnabled();
		// A CheckBoxPreference flips on click and is expected to write through to PrefManager at
		// once.
		fragment.findPreference("app_sounds").performClick();
		assertEquals(!before, PrefManager.getInstance().isAppSoundsEnabled());
	}

	@Test
	public void aNotificationBoxTickedAtThePermissionPromptIsOnOnceTheUserGrantsIt() {
		PrefManager.getInstance().setNotificationTestPlanTodayTestsEnabled(false);
		// The screen is resumed after the change, so it is in step with the stored false before
		// the click.
		controller.pause().resume();
		fragment.findPreference("notification_testplan_today_tests").performClick();
		// Without the notification permission, the click asks for it first and leaves the setting
		// off.
		assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		assertFalse(PrefManager.getInstance().isNotificationTestPlanTodayTestsEnabled());

		// Granting the permission and resuming, as after the system prompt, is expected to turn
		// the setting on and tick the box.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		controller.pause().resume();
		assertTrue(PrefManager.getInstance().isNotificationTestPlanTodayTestsEnabled());
		assertTrue(((CheckBoxPreference) fragment.findPreference("notification_testplan_today_tests")).isChecked());
	}

	@Test
	public void reminderTimeIsStoredAndSetForTheAlarm() {
		// The time row shows a TimePickerDialog, which ShadowDialog returns as the latest dialog.
		fragment.findPreference("notification_timer").performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(8, 45);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertEquals(8, PrefManager.getInstance().getNotificationTimerHour());
		assertEquals(45, PrefManager.getInstance().getNotificationTimerMinute());
		// The alarm is expected at the picked hour and minute in local time, repeating every day.
		ShadowAlarmManager.ScheduledAlarm scheduled = shadowOf(AppLib.getContext().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		Calendar alarm = Calendar.getInstance();
		alarm.setTimeInMillis(scheduled.getTriggerAtMs());
		assertEquals(8, alarm.get(Calendar.HOUR_OF_DAY));
		assertEquals(45, alarm.get(Calendar.MINUTE));
		assertEquals(AlarmManager.INTERVAL_DAY, scheduled.getIntervalMs());
	}

	@Test
	public void nicknameRowOpensItsDialogAndShowsTheNewName() {
		DialogFragment dialog = clickRow("nickname", "tag_dialog_enter_user_info");
		assertTrue(dialog instanceof DialogEnterName);
		((EditText) dialog.getDialog().findViewById(R.id.EditTextNickname)).setText("  Ada ");
		click(dialog, R.id.ButtonOk);

		assertEquals("Ada", PrefManager.getInstance().getUser().getNick());
		assertEquals("Ada", fragment.findPreference("nickname").getSummary().toString());
	}

	@Test
	public void languageRowSwitchesTheAppAtOnceAndTheMainScreenUnderIt() {
		// A MainActivity is built and stopped, as if left under the settings screen, so it can be
		// brought back later.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause().stop();
		try {
			DialogFragment dialog = clickRow("app_language", "tag_dialog_language");
			ListView languages = dialog.getDialog().findViewById(R.id.ListViewLanguages);
			// Position 1 picks German.
			languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
			shadowOf(Looper.getMainLooper()).idle();

			// The switch recreates the settings screen, so activity and fragment are taken again
			// from the controller.
			activity = controller.get();
			fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
			assertEquals("Einstellungen", activity.getMyActionBar().getTitle().toString());
			assertEquals("Deutsch", fragment.findPreference("app_language").getSummary().toString());
			assertEquals("de", PrefManager.getInstance().getAppLanguage());
			// The loaded content and the search table follow the new language too, not only the
			// texts on screen.
			assertEquals("Rechnen", ContentLoader.getQuestionCategoryDescriptor().get(0).getName());
			try (Cursor c = AppLib.getDBInstance().getReadableDatabase().rawQuery(
					"SELECT name FROM search WHERE code = ?", new String[] {"math_sub"})) {
				assertTrue(c.moveToFirst());
				assertEquals("Subtraktion", c.getString(0));
			}

			// Returning to the stopped main screen is expected to show it in German as well, down
			// to the list rows and the start button.
			main.restart().resume(); // back
			shadowOf(Looper.getMainLooper()).idle();
			MainActivity shown = main.get();
			assertEquals("Mathe", shown.getMyActionBar().getTitle().toString());
			ListView sets = shown.findViewById(R.id.ListViewQuestionSets);
			// Child 1 is the laid-out row of math_sub.
			assertEquals("Subtraktion", ((TextView) sets.getChildAt(1).findViewById(R.id.TextViewQuestionSetName)).getText().toString());
			assertEquals("Test starten", ((Button) shown.findViewById(R.id.ButtonStartTest)).getText().toString());
		} finally {
			// Undoes the language change in the shared singletons so that later tests run in
			// English.
			PrefManager.getInstance().getReader().edit().remove("app_language").commit();
			LangManager.getInstance().setCurrentLanguage("en");
			ContentLoader.invalidate();
			GradeManager.invalidate();
		}
	}

	@Test
	public void streakResetAsksFirst() throws Exception {
		// The streak calls go to a local AppServer that UtilsRestClient is pointed at.
		AppServer server = AppServer.start();
		try {
			UtilsRestClient.setBaseAddress(server.getAddress());
			StreakManager streaks = StreakManager.getInstance();
			// Reloading, opting in and completing one test give a streak of one day to reset.
			streaks.reload();
			streaks.optIn();
			assertTrue(streaks.completeTest().success);

			DialogYesNo2 ask = clickRow("streak_reset_progress", "dialog_streak_reset");
			// No leaves the streak at one day; Yes below resets it to zero and shows a toast.
			click(ask, R.id.ButtonNo);
			assertEquals(1, streaks.getCurrentStreakDays());

			ask = clickRow("streak_reset_progress", "dialog_streak_reset");
			click(ask, R.id.ButtonYes);
			assertEquals(0, streaks.getCurrentStreakDays());
			assertEquals(activity.getString(R.string.t_streak_reset_done), ShadowToast.getTextOfLatestToast());
		} finally {
			server.stop();
		}
	}
}
