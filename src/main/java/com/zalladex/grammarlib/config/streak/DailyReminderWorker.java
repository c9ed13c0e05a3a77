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
import com.zalladex.grammarlib.config.ZooManager;
import com.zalladex.grammarlib.config.enums.EnumStreakStatus;

/**
 * Daily reminder for users who opted in to streaks.
 *
 * Flow:
 * 1. If user practiced today → skip
 * 2. If streak is inactive → gentle nudge
 * 3. If tested yesterday + freeze available → zoo-close or daily reminder
 * 4. Otherwise → "Don't break your X-day streak!"
 */
public class DailyReminderWorker extends Worker {

    public DailyReminderWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    /**
     * Always reports success, so WorkManager never retries; the next run comes only from
     * rescheduleTomorrow. The first three exits (opted out, notifications off, expired or
     * cancelled) skip it and so end the daily chain.
     */
    @NonNull
    @Override
    public Result doWork() {
        Context ctx = getApplicationContext();
        StreakManager sm = StreakManager.getInstance();

        try {
            // Opt-out → no reminder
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
                // Still reschedules, so reminders resume on a later day once the permission is
                // granted.
                rescheduleTomorrow(ctx);
                return Result.success();
            }

            // Quiet Mode — don't send during night/sleep
            if (StreakNotificationScheduler.isInQuietHours()) {
                rescheduleTomorrow(ctx);
                return Result.success();
            }

            // Skip if suspended
            if (status == EnumStreakStatus.SUSPENDED) {
                rescheduleTomorrow(ctx);
                return Result.success();
            }

            // Skip while a freeze covers today or a later day
            if (status == EnumStreakStatus.FREEZED && sm.getFreezeTargetDay() >= sm.getTodayYYYYMMDD()) {
                rescheduleTomorrow(ctx);
                return Result.success();
            }

            // No running streak → nudge
            if (status == EnumStreakStatus.INACTIVE) {
                // This runs before the practiced-today check, so an inactive streak gets the nudge
                // either way.
                NotificationHelper.sendZeroDayNudge(ctx);
                rescheduleTomorrow(ctx);
                return Result.success();
            }

            // Already practiced today → skip
            if (sm.hasPracticedTodayForReminders()) {
                rescheduleTomorrow(ctx);
                return Result.success();
            }

            // User hasn't practiced today → choose message based on state
            int streakDays = sm.getCurrentStreakDays();
            boolean hasLegitimateYesterday = sm.hasTestedYesterday();
            boolean hasFreeze = sm.getFreezeCountAvailable() > 0;

            // Without a counted yesterday, the last-chance text is sent only while
            // canStillSaveToday holds; otherwise nothing is shown this run.
            if (!hasLegitimateYesterday) {
                if (sm.canStillSaveToday()) {
                    NotificationHelper.sendLastChanceWarning(ctx, streakDays);
                }
            } else if (hasFreeze) {
                // Fires when only 1 or 2 nuts are missing for the next animal.
                int nutsMissing = getNutsMissingForNextAnimal();
                // Zero means there is no zoo target (zoo disabled, all animals collected, or six
                // or more nuts), so the plain daily reminder is sent instead.
                if (nutsMissing > 0 && nutsMissing <= 2) {
                    NotificationHelper.sendZooCloseReminder(ctx, nutsMissing);
                } else {
                    NotificationHelper.sendDailyReminder(ctx, streakDays);
                }
            } else {
                NotificationHelper.sendLastChanceWarning(ctx, streakDays);
            }

            rescheduleTomorrow(ctx);
            return Result.success();

        } catch (Exception e) {
            // Any failure reports success rather than a retry, and relies on the reschedule for
            // the next attempt.
            rescheduleTomorrow(ctx);
            return Result.success();
        }
    }

    /**
     * How many nuts are still needed to collect the next animal? Returns number of missing
     * nuts (max 6). Returns 0 if zoo is disabled or all animals are collected.
     */
    private static int getNutsMissingForNextAnimal() {
        ZooManager zm = ZooManager.getInstance();
        if (!zm.isZooEnabled()) return 0;
        if (zm.areAllAnimalsCollected()) return 0;
        // Six nuts per animal: 4 collected gives 2 missing, 0 gives 6, and 7 gives 0.
        return Math.max(0, ZooManager.NUTS_PER_ANIMAL - zm.getCollectedNuts());
    }

    /**
     * Every path that keeps reminders going must call this; returning without it stops them.
     */
    private void rescheduleTomorrow(Context ctx) {
        StreakNotificationScheduler.scheduleDailyReminder(ctx);
    }

    private static boolean hasNotificationPermission(Context ctx) {
        // Below Android 13 notification permission is granted at install, so there is nothing to
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true;
        return ContextCompat.checkSelfPermission(ctx,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }
}
