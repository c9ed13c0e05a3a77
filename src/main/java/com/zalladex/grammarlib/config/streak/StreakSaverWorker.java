package com.zalladex.grammarlib.config.streak;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.enums.EnumStreakStatus;

/**
 * Streak saver for users who opted in to streaks.
 *
 * Warns the user if the streak is active, they tested yesterday, have no freeze
 * left, the streak is at least MIN_STREAK_DAYS days long, and they haven't
 * practiced today.
 */
public class StreakSaverWorker extends Worker {
    /**
     * Minimum streak length for a warning: a 2-day streak gets nothing, 3 days or more can.
     */
    private static final int MIN_STREAK_DAYS = 3;

    public StreakSaverWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Follows the daily reminder's pattern. The opt-out, notifications-off and
     * expired-or-cancelled exits return without rescheduling and end this chain; every later path
     * queues the next run.
     */
    @NonNull
    @Override
    public Result doWork() {
        Context ctx = getApplicationContext();
        StreakManager sm = StreakManager.getInstance();

        try {
            if (!sm.hasOptedIn()) return Result.success();

            // Master notification kill-switch
            if (!sm.areNotificationsEnabled()) return Result.success();

            // Terminal statuses — don't nag
            EnumStreakStatus status = sm.getStatus();
            if (status == EnumStreakStatus.EXPIRED || status == EnumStreakStatus.CANCELLED) {
                return Result.success();
            }

            // POST_NOTIFICATIONS permission check (API 33+)
            if (!hasNotificationPermission(ctx)) {
                rescheduleTomorrow(ctx);
                return Result.success();
            }

            // Quiet Mode — don't send during night/sleep
            if (StreakNotificationScheduler.isInQuietHours()) {
                rescheduleTomorrow(ctx);
                return Result.success();
            }

            // Only an active streak not yet practiced today gets a warning
            if (status != EnumStreakStatus.ACTIVE || sm.hasPracticedTodayForReminders()) {
                rescheduleTomorrow(ctx);
                return Result.success();
            }

            int streakDays = sm.getCurrentStreakDays();

            // No warning this run if a freeze is still available or yesterday was not counted.
            if (sm.hasTestedYesterday() && sm.getFreezeCountAvailable() == 0
                    && streakDays >= MIN_STREAK_DAYS) {
                // Uses the last-chance ID, so it replaces a last-chance warning from the daily
                // reminder instead of adding a second.
                NotificationHelper.sendStreakSaver(ctx, streakDays);
            }

            rescheduleTomorrow(ctx);
            return Result.success();

        } catch (Exception e) {
            // Failures report success, so WorkManager does not retry; the reschedule provides the
            // next attempt.
            rescheduleTomorrow(ctx);
            return Result.success();
        }
    }

    private void rescheduleTomorrow(Context ctx) {
        StreakNotificationScheduler.scheduleStreakSaver(ctx);
    }

    private static boolean hasNotificationPermission(Context ctx) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
        return ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }
}
