package com.zalladex.grammarlib.config.streak;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.ZooManager;
import com.zalladex.grammarlib.config.enums.EnumStreakBadge;
import com.zalladex.grammarlib.config.enums.EnumStreakStatus;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Schedules the streak's notifications on WorkManager: the daily reminder and the streak saver at
 * the user's reminder time, and a comeback a day after a streak ended. Each reminder worker queues
 * its own next run.
 */
public final class StreakNotificationScheduler {
    static final String WORK_DAILY_REMINDER = "streak_daily_reminder";
    static final String WORK_STREAK_SAVER = "streak_saver";
    static final String WORK_COMEBACK = "streak_comeback";

    /** No streak notification is sent from QUIET_START_HOUR until QUIET_END_HOUR. */
    static final int QUIET_START_HOUR = 22;
    static final int QUIET_END_HOUR = 7;

    private static final String KEY_OLD_STREAK = "old_streak";

    private StreakNotificationScheduler() {}

    /** A test counted today: no comeback is due, and the reminders run again from tomorrow on. */
    public static void onTestCompleted(Context ctx) {
        WorkManager.getInstance(ctx).cancelUniqueWork(WORK_COMEBACK);
        scheduleDailyReminder(ctx);
        scheduleStreakSaver(ctx);
    }

    /** A streak of oldStreak days ended: a comeback notification follows a day later. */
    public static void scheduleComeback(Context ctx, int oldStreak) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ComebackWorker.class)
                .setInitialDelay(1, TimeUnit.DAYS)
                .setInputData(new Data.Builder().putInt(KEY_OLD_STREAK, oldStreak).build())
                .build();
        WorkManager.getInstance(ctx).enqueueUniqueWork(WORK_COMEBACK, ExistingWorkPolicy.REPLACE, request);
    }

    public static boolean isInQuietHours() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return hour >= QUIET_START_HOUR || hour < QUIET_END_HOUR;
    }

    public static void scheduleDailyReminder(Context ctx) {
        StreakManager sm = StreakManager.getInstance();
        enqueueAt(ctx, WORK_DAILY_REMINDER, DailyReminderWorker.class, sm.getReminderHour(), sm.getReminderMinute(), Data.EMPTY);
    }

    public static void scheduleStreakSaver(Context ctx) {
        StreakManager sm = StreakManager.getInstance();
        enqueueAt(ctx, WORK_STREAK_SAVER, StreakSaverWorker.class, sm.getReminderHour(), sm.getReminderMinute(), Data.EMPTY);
    }

    /** Queues the worker for the next hour:minute of the local day, replacing its earlier run. */
    private static void enqueueAt(Context ctx, String name, Class<? extends ListenableWorker> worker, int hour, int minute, Data input) {
        Calendar now = Calendar.getInstance();
        Calendar next = (Calendar) now.clone();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (!next.after(now)) next.add(Calendar.DAY_OF_MONTH, 1);
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(worker)
                .setInitialDelay(next.getTimeInMillis() - now.getTimeInMillis(), TimeUnit.MILLISECONDS)
                .setInputData(input)
                .build();
        WorkManager.getInstance(ctx).enqueueUniqueWork(name, ExistingWorkPolicy.REPLACE, request);
    }

    /**
     * Invites back a player whose streak ended, unless the streak was restarted meanwhile: the zoo
     * variant while the zoo still has animals to collect, the plain one otherwise. The milestone
     * named is the first one above the lost streak (or the last one). In quiet hours it waits until
     * they end.
     */
    public static class ComebackWorker extends Worker {
        public ComebackWorker(@NonNull Context context, @NonNull WorkerParameters params) {
            super(context, params);
        }

        @NonNull
        @Override
        public Result doWork() {
            StreakManager sm = StreakManager.getInstance();
            if (sm.getStatus() != EnumStreakStatus.EXPIRED || !sm.areNotificationsEnabled()) return Result.success();
            if (isInQuietHours()) {
                enqueueAt(getApplicationContext(), WORK_COMEBACK, ComebackWorker.class, QUIET_END_HOUR, 0, getInputData());
                return Result.success();
            }
            int oldStreak = getInputData().getInt(KEY_OLD_STREAK, 0);
            int milestone = 0;
            for (EnumStreakBadge badge : EnumStreakBadge.values()) {
                milestone = badge.milestoneDays;
                if (milestone > oldStreak) break;
            }
            ZooManager zoo = ZooManager.getInstance();
            if (zoo.isZooEnabled() && !zoo.areAllAnimalsCollected()) {
                NotificationHelper.sendComebackZooNotification(getApplicationContext(), milestone);
            } else {
                NotificationHelper.sendComebackNotification(getApplicationContext(), milestone);
            }
            return Result.success();
        }
    }
}
