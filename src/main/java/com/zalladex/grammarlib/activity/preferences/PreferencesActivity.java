/*
 * Builds the app's settings screen: the activity puts one SettingsFragment into its content area,
 * and the fragment loads the preference hierarchy from XML, binds each row to values read from and
 * written to the PrefManager singleton, and opens dialogs or time pickers for the rows that need
 * more than a checkbox. After a dialog closes or a checkbox changes, refresh() rewrites the
 * summaries, so the lookups in buildPreferenceView must run first. Notification checkboxes are
 * gated on the OS permission: while notifications are blocked, the wanted change is held as a
 * Runnable together with a return flag, and onResume applies it once the permission turns up.
 */
package com.zalladex.grammarlib.activity.preferences;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.zalladex.grammarlib.service.NotificationEventReceiver;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.dialog.AbstractDialogFragment;
import com.zalladex.grammarlib.activity.dialog.DialogActivationKey;
import com.zalladex.grammarlib.activity.dialog.DialogDailyQuestMaxRecommendations;
import com.zalladex.grammarlib.activity.dialog.DialogEnterName;
import com.zalladex.grammarlib.activity.dialog.DialogGradingMethod;
import com.zalladex.grammarlib.activity.dialog.DialogLanguage;
import com.zalladex.grammarlib.activity.dialog.DialogYesNo2;
import com.zalladex.grammarlib.config.ActivationKeyManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.NotificationPermissionManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.User;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Locale;

/**
 * Hosts the settings fragment as its whole content, below an action bar with an up button.
 */
public class PreferencesActivity extends BaseActivity {
    public static final String KEY_APP_GRADING_METHOD = "app_grading_method";
    public static final String KEY_APP_NICKNAME = "nickname";
    private static String p1 = "P1_PLACEHOLDER";
    private static String pB = "PB_PLACEHOLDER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        // The up arrow is only switched on here; handling the tap is left to the activity's base
        // class.
        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        SettingsFragment settingsFragment = new SettingsFragment();
        // Replacing android.R.id.content makes the fragment fill the whole window instead of
        // needing its own layout container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, settingsFragment)
                .commit();
    }

    public static String getPb() {
        return pB;
    }

    public static String getP1() {
        return p1;
    }

    private static String FRAGMENT_TAG = "android.support.v7.preference.PreferenceFragment.DIALOG";

    public static class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceChangeListener {
        /**
         * These preference fields are assigned in buildPreferenceView and read later by refresh
         * and updateActivationKeyInfo, so those methods may only run after the hierarchy has been
         * built.
         */
        PreferenceScreen prefScreen;
        PreferenceCategory catApp;
        Preference userName;
        EditTextPreference editCity;
        EditTextPreference editNickname;
        Preference appGradingMethod;
        Preference appLanguage;
        Preference recommendationsCount;
        Preference prefActivationKey;
        /**
         * Captured once when the fragment is created; every checkbox read and write on this screen
         * goes through this instance.
         */
        PrefManager prefMan = PrefManager.getInstance();
        final ActivationKeyManager activationKeyManager = ActivationKeyManager.getInstance();

        // Flag set when opening notification settings or the system prompt; used to auto-apply notification change on return
        private boolean pendingNotificationSettingsReturn = false;
        /**
         * This holds at most one stored change, to run when notification permission turns up after
         * a trip to settings or the system prompt.
         */
        private Runnable pendingNotificationApplyChange = null;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // super.onCreate runs first so the fragment's preference manager exists before
            // buildPreferenceView adds the XML resource to it.
            super.onCreate(savedInstanceState);

            buildPreferenceView();
            // refresh depends on fields that buildPreferenceView has just assigned, so the order
            // of these two calls matters.
            refresh();
        }

        @Override
        public void onResume() {
            super.onResume();
            // Auto-apply notification change if permission was granted in settings
            if (pendingNotificationSettingsReturn) {
                // The flag is cleared whatever the permission state, so the stored change is
                // applied at most on the first resume after a trip out; if permission is still
                // off, the Runnable stays stored but will not run until a new toggle sets the flag
                // again.
                pendingNotificationSettingsReturn = false;
                if (NotificationPermissionManager.areNotificationsEnabled()) {
                    // Permission granted in OS settings — apply the pending change
                    if (pendingNotificationApplyChange != null) {
                        // For example, checking streak notifications while the OS blocks them
                        // leaves the checkbox unchecked; after the user grants permission and
                        // returns, this run saves true, and refreshCheckboxes below then shows the
                        // box as checked.
                        pendingNotificationApplyChange.run();
                        pendingNotificationApplyChange = null;
                    }
                }
            }
            // Always refresh checkbox states to reflect current permission
            refreshCheckboxes();
        }

        /**
         * The three notification checkboxes are redrawn from stored values on every resume,
         * because the OS permission may have changed while the screen was in the background.
         */
        private void refreshCheckboxes() {
            boolean notifsEnabled = NotificationPermissionManager.areNotificationsEnabled();

            refreshNotificationCheckbox("notification_testplan_today_tests",
                    prefMan.isNotificationTestPlanTodayTestsEnabled(), notifsEnabled,
                    R.string.pref_notification_testplan_today_tests_desc);
            refreshNotificationCheckbox("recommendation_notification_enabled",
                    prefMan.isRecommendationNotificationEnabled(), notifsEnabled,
                    R.string.pref_recommendation_notification_enabled_desc);
            refreshNotificationCheckbox("streak_notifications",
                    prefMan.isStreakNotificationsEnabled(), notifsEnabled,
                    R.string.pref_streak_notifications_summary);
        }

        /**
         * The checked state always comes from the stored preference, even when the OS blocks
         * notifications; only the summary changes, to tell the user that the OS is the reason
         * nothing will arrive.
         */
        private void refreshNotificationCheckbox(String key, boolean enabled, boolean notifsEnabled, int originalSummaryRes) {
            CheckBoxPreference cb = findPreference(key);
            cb.setChecked(enabled);
            if (!notifsEnabled) {
                cb.setSummary(getString(R.string.pref_notifications_blocked_by_os));
            } else {
                cb.setSummary(originalSummaryRes);
            }
        }

        @Override
        public boolean onPreferenceChange (Preference preference, Object newValue){
            // The cast happens before the key is checked, which works because this listener is
            // only attached to CheckBoxPreferences, whose new value is a Boolean.
            boolean checked = (Boolean) newValue;
            if (preference.getKey().equals("notification_testplan_today_tests")) {
                // Returning false tells the preference library to reject the change, so the
                // checkbox keeps its old state and refresh is skipped until permission arrives.
                if (!handleNotificationToggle(checked, () -> prefMan.setNotificationTestPlanTodayTestsEnabled(checked)))
                    return false;
            } else if (preference.getKey().equals("recommendation_notification_enabled")) {
                if (!handleNotificationToggle(checked, () -> prefMan.setRecommendationNotificationEnabled(checked)))
                    return false;
            } else if (preference.getKey().equals("app_sounds"))
                prefMan.setAppSoundsEnabled((boolean) newValue);
            else if (preference.getKey().equals("recommendation_popup_enabled"))
                prefMan.setRecommendationPopupEnabled((boolean) newValue);
            else if (preference.getKey().equals("hide_completed_plans"))
                prefMan.setHideCompletedPlansEnabled((boolean) newValue);
            else if (preference.getKey().equals("app_test_timer"))
                prefMan.setTestTimerEnabled((boolean) newValue);
            else if (preference.getKey().equals("app_test_animations"))
                prefMan.setTestAnimationsEnabled((boolean) newValue);
            else if (preference.getKey().equals("app_zoo"))
                prefMan.setZooEnabled((boolean) newValue);
            else if (preference.getKey().equals("streak_notifications")) {
                if (!handleNotificationToggle(checked, () -> prefMan.setStreakNotificationsEnabled(checked)))
                    return false;
            }
            // Any accepted change re-runs refresh so that summaries and icons stay in step with
            // stored values.
            refresh();
            return true;
        }

        /**
         * Handles a notification toggle preference change.
         * Returns true if the change was applied immediately, false if notifications are blocked
         * and the change was stored to be applied once permission is granted.
         */
        private boolean handleNotificationToggle(boolean wantEnabled, Runnable applyChange) {
            // If the user unchecks a box while notifications are blocked, the stored Runnable does
            // nothing because wantEnabled is false, and the false return leaves the box checked,
            // so turning a toggle off is ignored while the OS blocks notifications.
            if (!NotificationPermissionManager.areNotificationsEnabled()) {
                // Store what to do when permission is eventually granted
                pendingNotificationApplyChange = () -> { if (wantEnabled) applyChange.run(); };

                // Check if we should show the system dialog or go to settings
                if (NotificationPermissionManager.isNotificationPermissionPermanentlyDiasbled(getActivity())) {
                    // "Never ask again" - show dialog with "Go to Settings" button
                    pendingNotificationSettingsReturn = true;
                    // The flag is already set at this point, so returning from the OS settings
                    // page through this dialog lets onResume apply the change.
                    showGoToSettingsDialog();
                } else if (NotificationPermissionManager.willShowSystemPermissionPrompt(getActivity())) {
                    // First time or "Don't ask again" not yet selected - trigger system prompt.
                    // The prompt pauses the screen, so onResume applies the change once granted.
                    pendingNotificationSettingsReturn = true;
                    // The system prompt pauses this screen; when it closes, onResume checks the
                    // permission and applies the stored change.
                    NotificationPermissionManager.checkNotificationPermission(getActivity());
                }

                // False is returned even when neither branch above showed anything; in that case
                // the change is stored but the flag is left unchanged.
                return false; // Don't apply now, will apply later
            }
            // Notifications are enabled, apply immediately
            applyChange.run();
            return true;
        }

        private void showGoToSettingsDialog() {
            // The dialog is built by a shared helper so it matches the app's other alert dialogs.
            AlertDialog.Builder alertDialogBuider = Helper.getAlertDialogBuider(getActivity());
            alertDialogBuider.setMessage(getString(R.string.t_notifications_diasbled));
            alertDialogBuider.setPositiveButton(getString(R.string.t_open), (dialog, which) -> {
                // User wants to go to settings - set flag to auto-apply on return
                pendingNotificationSettingsReturn = true;
                // The stored Runnable is kept, so granting permission on the settings page and
                // coming back applies the original toggle.
                NotificationPermissionManager.openAppNotificationSettings(getActivity());
                dialog.dismiss();
            });
            alertDialogBuider.setNegativeButton(getString(R.string.dialog_no), (dialog, which) -> {
                // Declining drops the stored change, so a later resume cannot apply a toggle the
                // user gave up on.
                pendingNotificationApplyChange = null;
                dialog.dismiss();
            });
            alertDialogBuider.show();
        }

        /**
         * The hierarchy is loaded by buildPreferenceView from onCreate, after super.onCreate has
         * already called this empty callback.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        }

        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            super.onDisplayPreferenceDialog(preference);
        }

        private void buildPreferenceView() {
            // The XML must be added before any findPreference call below, since each lookup
            // searches this hierarchy.
            addPreferencesFromResource(R.xml.preferences);
            prefScreen = findPreference("pref_screen");
            catApp = findPreference("app_category");
            // The lookups in this method that have no null check rely on these keys existing in
            // the preferences XML; only app_test_animations and streak_timezone are null-checked.
            userName = findPreference(PreferencesActivity.KEY_APP_NICKNAME);
            userName.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final DialogEnterName dialogEnterName = new DialogEnterName();
                    dialogEnterName.setOnFragmentClosedListener(new AbstractDialogFragment.OnFragmentClosedListener() {
                                                       @Override
                                                       public void onClosed() {
                                                           // The dialog saves the nickname itself; refreshing
                                                           // on close shows the new value as the row summary.
                                                           refresh();
                                                       }
                                                   });
                    dialogEnterName.show(SettingsFragment.this.requireActivity().getSupportFragmentManager(), "tag_dialog_enter_user_info");
                    // Returning false leaves the click marked as not handled by this listener.
                    return false;
                }
            });

            final CheckBoxPreference prefNotificationTestplanTests = findPreference("notification_testplan_today_tests");
            // Each checkbox gets this fragment as its change listener, so onPreferenceChange is
            // the single place that writes these values to PrefManager.
            prefNotificationTestplanTests.setOnPreferenceChangeListener(this);
            prefNotificationTestplanTests.setChecked(prefMan.isNotificationTestPlanTodayTestsEnabled());

            final CheckBoxPreference prefRecommendationPopup = findPreference("recommendation_popup_enabled");
            prefRecommendationPopup.setOnPreferenceChangeListener(this);
            prefRecommendationPopup.setChecked(prefMan.isRecommendationPopupEnabled());

            final CheckBoxPreference prefRecommendationNotification = findPreference("recommendation_notification_enabled");
            prefRecommendationNotification.setOnPreferenceChangeListener(this);
            prefRecommendationNotification.setChecked(prefMan.isRecommendationNotificationEnabled());

            // Permission is checked only when a notification checkbox is toggled (onPreferenceChange handles this)
            // No permission check on app startup/preferences view

            final CheckBoxPreference prefAppSounds = findPreference("app_sounds");
            prefAppSounds.setOnPreferenceChangeListener(this);
            prefAppSounds.setChecked(prefMan.isAppSoundsEnabled());

            final CheckBoxPreference prefTestTimer = findPreference("app_test_timer");
            prefTestTimer.setOnPreferenceChangeListener(this);
            prefTestTimer.setChecked(prefMan.isTestTimerEnabled());

            final CheckBoxPreference prefTestAnimations = findPreference("app_test_animations");
            // The animations checkbox is the only one guarded against being absent from the
            // hierarchy.
            if (prefTestAnimations != null) {
                prefTestAnimations.setOnPreferenceChangeListener(this);
                prefTestAnimations.setChecked(prefMan.isTestAnimationsEnabled());
            }

            final CheckBoxPreference prefZoo = findPreference("app_zoo");
            prefZoo.setOnPreferenceChangeListener(this);
            prefZoo.setChecked(prefMan.isZooEnabled());

            final CheckBoxPreference prefStreakNotifications = findPreference("streak_notifications");
            prefStreakNotifications.setOnPreferenceChangeListener(this);
            prefStreakNotifications.setChecked(prefMan.isStreakNotificationsEnabled());

            Preference streakResetProgress = findPreference("streak_reset_progress");
            streakResetProgress.setOnPreferenceClickListener(preference -> {
                showResetStreakConfirmDialog();
                return true;
            });

            appLanguage = findPreference("app_language");
            String languages[] = AppLib.APP_ID.getSupportedLanguages();
            // A language picker is only useful with two or more languages, so a null list or a
            // single entry removes the row from the app category instead.
            if (languages != null && languages.length >= 2) {
                appLanguage.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        final DialogLanguage dialogLanguage = new DialogLanguage();
                        dialogLanguage.show(SettingsFragment.this.requireActivity().getSupportFragmentManager(), "tag_dialog_language");
                        return false;
                    }
                });
            } else {
                // The reference stays assigned after removal, so the summary calls here and in
                // refresh still work on the detached preference.
                catApp.removePreference(appLanguage);
            }
            // The raw stored language value is shown first; refresh then replaces it with the
            // current language name from LangManager.
            appLanguage.setSummary(prefMan.getAppLanguage());

            appGradingMethod = findPreference("app_grading_method");
            appGradingMethod.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final DialogGradingMethod dialog = new DialogGradingMethod();
                    dialog.show(SettingsFragment.this.requireActivity().getSupportFragmentManager(), "tag_dialog_grading_method");
                    return false;
                }
            });

            recommendationsCount = findPreference("daily_quest_max_recommendations");
            recommendationsCount.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final DialogDailyQuestMaxRecommendations dialogRecommendations = new DialogDailyQuestMaxRecommendations();
                    dialogRecommendations.setOnFragmentClosedListener(new AbstractDialogFragment.OnFragmentClosedListener() {
                                                                    @Override
                                                                    public void onClosed() {
                                                                        refresh();
                                                                    }
                                                                });
                    dialogRecommendations.show(SettingsFragment.this.requireActivity().getSupportFragmentManager(), "tag_dialog_recommendations_count");
                    return false;
                }
            });

            prefActivationKey = findPreference("pref_activation_key");
            prefActivationKey.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    final DialogActivationKey dialogActivationKey = new DialogActivationKey();
                    dialogActivationKey.setOnFragmentClosedListener(new AbstractDialogFragment.OnFragmentClosedListener() {
                        @Override
                        public void onClosed() {
                            refresh();
                        }
                    });
                    dialogActivationKey.show(SettingsFragment.this.requireActivity().getSupportFragmentManager(), "tag_dialog_activation_key");
                    return false;
                }
            });
            updateActivationKeyInfo();

            Preference notification = findPreference("notification_timer");
            notification.setTitle(R.string.pref_notification_time);
            // The summary is filled at build time from the stored hour and minute, for example 9
            // and 5 give "09:05".
            notification.setSummary(getString(R.string.pref_reminder_time_summary,
                    formatTime(prefMan.getNotificationTimerHour(), prefMan.getNotificationTimerMinute())));

            notification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    PrefManager prefMan = PrefManager.getInstance();

                    int hour = prefMan.getNotificationTimerHour();
                    int minute = prefMan.getNotificationTimerMinute();

                    // The last argument false asks the picker for a 12-hour clock, while the
                    // summary is always shown as two-digit hours and minutes.
                    TimePickerDialog timePicker = new TimePickerDialog(
                            SettingsFragment.this.getContext(),
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    prefMan.setNotificationTimerHour(hourOfDay);
                                    prefMan.setNotificationTimerMinute(minute);
                                    // The alarm is set up again right after saving, so the new
                                    // daily time takes effect without waiting for another trigger.
                                    NotificationEventReceiver.setupAlarm(AppLib.getContext());
                                }
                            },
                            hour,
                            minute,
                            false);

                    timePicker.show();
                    return false;
                }
            });
            // Hide completed test plan groups — checkbox toggled inline without opening the dialog.
            CheckBoxPreference prefHideCompleted = findPreference("hide_completed_plans");
            // Only the listener is attached here; the change is saved through the
            // hide_completed_plans branch of onPreferenceChange.
            prefHideCompleted.setOnPreferenceChangeListener(this);

            // Streak → Notifications: opens the system notification settings of the app
            // (app details page before Android 8).
            findPreference("streak_notifications_advanced").setOnPreferenceClickListener(pref -> {
                // Setting the flag with no stored change means the return from the system page
                // only redraws the notification checkboxes in onResume.
                pendingNotificationSettingsReturn = true;
                pendingNotificationApplyChange = null;

                Intent intent;
                // The per-app notification settings action exists from Android 8 (API 26); older
                // versions open the app details page instead, addressed by a package URI.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, getContext().getPackageName());
                } else {
                    intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(android.net.Uri.fromParts("package", getContext().getPackageName(), null));
                }
                startActivity(intent);
                return true;
            });

            // Streak → Timezone: show current timezone, open the dialog on click when outdated.
            Preference streakTimezonePref = findPreference("streak_timezone");
            // Returning true marks the click as handled by onStreakTimezoneClicked.
            streakTimezonePref.setOnPreferenceClickListener(pref -> {
                onStreakTimezoneClicked();
                return true;
            });

            // Streak reminder time click handler
            final Preference streakReminderTimePref = findPreference("streak_reminder_time");
            // Uses the same summary format and formatTime helper as the notification time row, but
            // with the streak reminder values.
            streakReminderTimePref.setSummary(getString(R.string.pref_reminder_time_summary,
                    formatTime(prefMan.getStreakReminderTimerHour(), prefMan.getStreakReminderTimerMinute())));

            streakReminderTimePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    PrefManager prefMan = PrefManager.getInstance();

                    int hour = prefMan.getStreakReminderTimerHour();
                    int minute = prefMan.getStreakReminderTimerMinute();

                    TimePickerDialog timePicker = new TimePickerDialog(
                            SettingsFragment.this.getContext(),
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    // Only the hour and minute are saved here; unlike the
                                    // notification time picker, no alarm is set up again.
                                    prefMan.setStreakReminderTimerHour(hourOfDay);
                                    prefMan.setStreakReminderTimerMinute(minute);
                                }
                            },
                            hour,
                            minute,
                            false);

                    timePicker.show();
                    return false;
                }
            });
        }

        /** Formats hour:minute as "HH:MM" using the device's default locale. */
        private String formatTime(int hour, int minute) {
            // %02d pads each field to two digits, so hour 7 and minute 3 become "07:03"; the
            // default locale decides which digits are used.
            return String.format(Locale.getDefault(), "%02d:%02d", hour, minute);
        }

        private void refresh() {
            User user = AppLib.getAppUser();
            // A null nickname falls back to the generic description string, so the row is never
            // left without a summary.
            if (user.getNick() != null)
                userName.setSummary(user.getNick());
            else
                userName.setSummary(R.string.pref_nickname_desc);

            // Re-reads the activation key state, which may have changed in the activation key
            // dialog that calls refresh on close.
            updateActivationKeyInfo();
            updateRecommendationsCountIcon();

            if (prefMan.isSetAppLanguage()) {
                appLanguage.setSummary(LangManager.getInstance().getCurrenLanguageName(getContext()));
            } else {
                appLanguage.setSummary(LangManager.getInstance().getCurrenLanguageName(getContext()));
            }

            // Refresh timezone summary
            Preference tzPref = findPreference("streak_timezone");
            // The timezone row may be missing, so it is checked before use; the summary shows the
            // timezone the streak is tracked in.
            if (tzPref != null)
                tzPref.setSummary(StreakManager.getInstance().getStreakTimezone());
        }

        private void updateActivationKeyInfo() {
            // With no stored key the row invites the user to enter one; otherwise the title shows
            // the key in masked form from getMaskedKey.
            if (activationKeyManager.getActivationKey() != null) {
                String masked = ActivationKeyManager.getMaskedKey(activationKeyManager.getActivationKey().getKey());
                prefActivationKey.setTitle(masked);
                String summary;
                int code = activationKeyManager.getActivationKeyStatus();
                // A positive status means active: 2 means no expiration, and any other positive
                // value shows the soft expiration date. Zero or below counts as expired and shows
                // the same date with the expired label.
                if(code > 0) {
                    // status 2 = activated without expiration
                    if (code == 2)
                        summary = getString(R.string.t_activation_key_no_expiration);
                    else
                        summary = getString(R.string.t_activation_key_expiration) + ": "  + activationKeyManager.getActivationKeySoftExpirationDate();
                }
                else
                    summary = getString(R.string.t_activation_key_expired) + ": "  + activationKeyManager.getActivationKeySoftExpirationDate();
                prefActivationKey.setSummary(summary);
            } else
                prefActivationKey.setTitle(R.string.b_enter_activation_key);
        }

        /** Shows a confirmation dialog before resetting all streak and badge progress. */
        private void showResetStreakConfirmDialog() {
            // The current streak length is read before the dialog opens, so the message states how
            // many days would be lost.
            StreakManager sm = StreakManager.getInstance();
            int streak = sm.getCurrentStreakDays();
            String msg = getString(R.string.t_streak_reset_confirm_title)
                    + "\n\n"
                    + getString(R.string.t_streak_reset_confirm_message, streak);
            DialogYesNo2 dialog = new DialogYesNo2();
            Bundle bundle = new Bundle();
            // An image value of 0 is passed to the yes/no dialog under its image key, and the
            // title key carries the full combined message.
            bundle.putInt(DialogYesNo2.BUNDLE_DIALOG_YES_NO_IMAGE, 0);
            bundle.putString(Constants.BUNDLE_DIALOG_YES_NO_TITLE, msg);
            dialog.setArguments(bundle);
            // Only a confirm resets streak and badge data and shows the toast; declining leaves
            // everything as it was.
            dialog.setOnButtonClickListener(ok -> {
                if (ok) {
                    sm.resetAll();
                    ToastHandler.showToast(requireActivity(), getString(R.string.t_streak_reset_done), Toast.LENGTH_SHORT);
                }
            });
            dialog.show(requireActivity().getSupportFragmentManager(), "dialog_streak_reset");
        }

        private void updateRecommendationsCountIcon() {
            int value = prefMan.getDailyQuestMaxRecommendations();
            int iconId;

            // Values 1 to 3 pick the matching icon; any other value, such as 0 or 5, falls back to
            // the three-recommendation icon.
            switch (value) {
                case 1:
                    iconId = R.drawable.quest_1_40px; // icon for 1 recommendation
                    break;
                case 2:
                    iconId = R.drawable.quest_2_40px; // icon for 2 recommendations
                    break;
                case 3:
                    iconId = R.drawable.quest_3_40px; // icon for 3 recommendations
                    break;
                default:
                    iconId = R.drawable.quest_3_40px; // fallback for unexpected values
                    break;
            }

            recommendationsCount.setIcon(iconId);
        }

        /**
         * Called when the user taps the streak timezone preference row.
         * If the saved timezone already matches the device, a "synced" toast is shown;
         * otherwise the timezone-update dialog is opened.
         */
        private void onStreakTimezoneClicked() {
            StreakManager sm = StreakManager.getInstance();
            // When the stored timezone matches the device, the toast shows the stored timezone and
            // no dialog opens.
            if (!sm.isTimezoneOutdated()) {
                ToastHandler.showToast(requireActivity(),
                        getString(R.string.streak_timezone_already_synced, sm.getStreakTimezone()),
                        Toast.LENGTH_SHORT);
                return;
            }
            openStreakTimezoneUpdateDialog();
        }

        /**
         * Asks whether the streak timezone should be switched to the device timezone.
         * On confirm, saves the device timezone and refreshes the preferences.
         */
        private void openStreakTimezoneUpdateDialog() {
            StreakManager sm = StreakManager.getInstance();
            // The message shows the stored streak timezone first and the device timezone second,
            // so the user sees the change before confirming.
            String message = getString(R.string.streak_timezone_change_message,
                    sm.getStreakTimezone(),
                    sm.getDeviceTimezone());

            DialogYesNo2 dialog = new DialogYesNo2();
            Bundle bundle = new Bundle();
            bundle.putString(Constants.BUNDLE_DIALOG_YES_NO_TITLE, message);
            dialog.setArguments(bundle);
            // After the update, the dismissed timezone prompt is cleared and refresh rewrites the
            // timezone row summary with the new value.
            dialog.setOnButtonClickListener(ok -> {
                if (ok) {
                    sm.updateTimezoneToDevice();
                    PrefManager.getInstance().setDismissedTimezonePrompt(null);
                    refresh();
                }
            });
            dialog.show(requireActivity().getSupportFragmentManager(), "dialog_streak_timezone");
        }
    }
}
