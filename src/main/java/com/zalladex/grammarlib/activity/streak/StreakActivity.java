/*
 * Shows the StreakManager singleton's state. It registers as the manager's status listener in
 * onCreate and removes itself in onDestroy. Status changes, onResume and each button action all
 * redraw every field through refresh. Starting opts the user in or restarts an ended streak, then
 * schedules both the daily reminder and the streak saver. The reactivate extra runs that same
 * start path on its own when the streak has expired or been cancelled.
 */
package com.zalladex.grammarlib.activity.streak;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.enums.EnumStreakStatus;
import com.zalladex.grammarlib.config.streak.StreakNotificationScheduler;

/**
 * The streak screen, also opened by the streak notifications: today's streak, the best one, the
 * last seven days, the status, freezes and points; starting the challenge, buying a freeze and
 * freezing tomorrow. Opened with "reactivate_streak", it restarts an ended streak.
 */
public class StreakActivity extends BaseActivity implements StreakManager.StreakStatusListener {
    /**
     * Boolean extra; it has an effect only for a user who has opted in and whose status is EXPIRED
     * or CANCELLED.
     */
    public static final String EXTRA_REACTIVATE_STREAK = "reactivate_streak";

    private StreakManager sm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setContentView(R.layout.activity_streak);
        setTitle(R.string.streak_title);
        sm = StreakManager.getInstance();
        // Paired with removeStatusListener in onDestroy, so the registration lasts exactly as long
        // as the activity.
        sm.addStatusListener(this);

        findViewById(R.id.bStreakStart).setOnClickListener(v -> start());
        findViewById(R.id.bStreakBuyFreeze).setOnClickListener(v -> {
            toast(sm.purchaseFreeze() ? R.string.streak_freeze_bought : R.string.streak_freeze_not_bought);
            refresh();
        });
        findViewById(R.id.bStreakScheduleFreeze).setOnClickListener(v -> {
            // Indexed by the int that scheduleFreeze returns, so the order must follow its result
            // codes 0 to 4; any other value would throw ArrayIndexOutOfBoundsException.
            int[] messages = {R.string.streak_freeze_scheduled, R.string.streak_freeze_not_active,
                    R.string.streak_freeze_none, R.string.streak_freeze_already, R.string.streak_freeze_test_first};
            toast(messages[sm.scheduleFreeze()]);
            refresh();
        });

        EnumStreakStatus status = sm.getStatus();
        // Without the extra, or for any other status, the screen only shows the current state.
        if (getIntent().getBooleanExtra(EXTRA_REACTIVATE_STREAK, false) && sm.hasOptedIn()
                && (status == EnumStreakStatus.EXPIRED || status == EnumStreakStatus.CANCELLED)) {
            start();
        }
    }

    /** Opts in the first time; restarts an ended streak from its last milestone afterwards. */
    private void start() {
        // Only the restart branch shows a toast, with the day count read after restartStreak.
        if (sm.hasOptedIn()) {
            sm.restartStreak();
            Toast.makeText(this, getString(R.string.streak_restarted, sm.getCurrentStreakDays()), Toast.LENGTH_LONG).show();
        } else {
            sm.optIn();
        }
        // Both notifications are scheduled after either branch, so a restart gets them as well as
        // a first opt-in.
        StreakNotificationScheduler.scheduleDailyReminder(this);
        StreakNotificationScheduler.scheduleStreakSaver(this);
        refresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up changes made while the screen was hidden, since no status callback may have
        // reached it then.
        refresh();
    }

    @Override
    protected void onDestroy() {
        sm.removeStatusListener(this);
        super.onDestroy();
    }

    @Override
    public void onStatusChanged() {
        refresh();
    }

    private void refresh() {
        StringBuilder last7 = new StringBuilder();
        // The loop reads bits 6 down to 0, so bit 6 is leftmost and bit 0 rightmost, with a filled
        // circle for a set bit; 67 (1000011) gives ●○○○○●●.
        int bits = sm.getLast7DaysBits();
        for (int day = 6; day >= 0; day--) {
            last7.append(((bits >> day) & 1) == 1 ? '\u25CF' : '\u25CB');
        }
        ((TextView) findViewById(R.id.tStreakDays)).setText(getResources().getQuantityString(R.plurals.streak_days, sm.getDisplayStreakDays(), sm.getDisplayStreakDays()));
        ((TextView) findViewById(R.id.tStreakStatus)).setText(getResources().getStringArray(R.array.streak_status_names)[sm.getStatus().ordinal()]);
        ((TextView) findViewById(R.id.tStreakBest)).setText(getResources().getQuantityString(R.plurals.streak_best, sm.getBestStreakDays(), sm.getBestStreakDays()));
        ((TextView) findViewById(R.id.tStreakLast7)).setText(getString(R.string.streak_last7, last7));
        ((TextView) findViewById(R.id.tStreakFreezes)).setText(getString(R.string.streak_freezes, sm.getFreezeCountAvailable()));
        ((TextView) findViewById(R.id.tStreakPoints)).setText(getString(R.string.streak_points, sm.getStreakPoints()));
        Button start = findViewById(R.id.bStreakStart);
        // The manager decides whether the button shows at all; its label switches to restart once
        // the user has opted in.
        start.setVisibility(sm.showStartChallengeButton() ? Button.VISIBLE : Button.GONE);
        start.setText(sm.hasOptedIn() ? R.string.streak_restart : R.string.streak_start_challenge);
    }

    private void toast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
