/*
 * Builds and posts the streak notifications, mostly for the reminder workers. DailyReminderWorker
 * calls the daily, zoo-close, zero-day and last-chance senders, and StreakSaverWorker calls
 * sendStreakSaver. Each public sender reads its title and text from string or plural resources and
 * picks a channel and a priority. It then passes a builder from baseBuilder to notify, which posts
 * it under a fixed ID, so a later post with the same ID replaces the earlier one. On API 26 and
 * above, createChannels must have run before these posts can appear. Tapping any notification
 * opens StreakActivity through buildStreakIntent; only the request code and extras differ between
 * cases.
 */
package com.zalladex.grammarlib.config.streak;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.zalladex.grammarlib.R;

import java.util.concurrent.TimeUnit;

/**
 * Central notification helper — creates channels and sends all notification types.
 */
public final class NotificationHelper {

    // ── Channel IDs ──────────────────────────────────────────────────────
    public static final String CHANNEL_REMINDERS  = "streak_reminders";
    /**
     * Android keeps the user's channel settings per ID, so renaming an ID creates a fresh channel
     * with default settings.
     */
    public static final String CHANNEL_MILESTONES = "streak_milestones";
    public static final String CHANNEL_COMEBACK   = "streak_comeback";

    // Notification IDs
    private static final int ID_DAILY_REMINDER  = 2001;
    /**
     * Shared by sendLastChanceWarning and sendStreakSaver, so either one replaces the other in the
     * shade.
     */
    private static final int ID_LAST_CHANCE      = 2002;
    private static final int ID_ZERO_DAY         = 2003;
    private static final int ID_SKIP_USED        = 2004;
    private static final int ID_RECOVERY         = 2005;
    /**
     * Each milestone gets its own ID, base plus milestone, e.g. 7 → 2107, which stays below
     * ID_COMEBACK only while milestone is under 900.
     */
    private static final int ID_MILESTONE_BASE   = 2100;
    /**
     * Shared by all three comeback senders; the newest one replaces any earlier one.
     */
    private static final int ID_COMEBACK         = 3000;

    /** Small icon — uses app notification icon */
    private static final int SMALL_ICON = R.drawable.ic_notification;

    /** Accent color — used for LED and notification tint */
    private static int getAccentColor(Context ctx) {
        // Resolved on every call, so each notification and channel picks up the current resource
        // value.
        return ContextCompat.getColor(ctx, R.color.notification_accent);
    }

    /**
     * Static-only utility; not meant to be instantiated.
     */
    private NotificationHelper() {}

    // ── Channel creation ─────────────────────────────────────────────────

    /**
     * Create all 3 notification channels (idempotent).
     */
    public static void createChannels(@NonNull Context ctx) {
        // Channels exist only from API 26; below that, NotificationCompat ignores the channel ID
        // passed to the builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;

        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        if (nm == null) return;  // bail silently

        // Reminders and milestones use default importance, while the comeback channel uses high
        // importance so its posts can show as heads-up.
        NotificationChannel reminders = new NotificationChannel(
                CHANNEL_REMINDERS,
                ctx.getString(R.string.streak_channel_reminders_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        reminders.setDescription(ctx.getString(R.string.streak_channel_reminders_desc));
        reminders.enableLights(true);
        reminders.setLightColor(NotificationHelper.getAccentColor(ctx));

        NotificationChannel milestones = new NotificationChannel(
                CHANNEL_MILESTONES,
                ctx.getString(R.string.streak_channel_milestones_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        milestones.setDescription(ctx.getString(R.string.streak_channel_milestones_desc));
        milestones.enableLights(true);
        milestones.setLightColor(NotificationHelper.getAccentColor(ctx));

        NotificationChannel comeback = new NotificationChannel(
                CHANNEL_COMEBACK,
                ctx.getString(R.string.streak_channel_comeback_name),
                NotificationManager.IMPORTANCE_HIGH);
        comeback.setDescription(ctx.getString(R.string.streak_channel_comeback_desc));
        comeback.enableLights(true);
        comeback.setLightColor(NotificationHelper.getAccentColor(ctx));

        // Creating an existing channel again only updates its name and description; the importance
        // and light settings from the first creation are kept.
        nm.createNotificationChannel(reminders);
        nm.createNotificationChannel(milestones);
        nm.createNotificationChannel(comeback);
    }

    // ── Default streak notification ──────────────────────────────────────

    public static void sendZeroDayNudge(@NonNull Context ctx) {
        // Unlike the other reminders, this one has no streak count, so it uses plain strings
        // instead of plurals.
        NotificationCompat.Builder builder = baseBuilder(ctx, CHANNEL_REMINDERS)
                .setContentTitle(ctx.getString(R.string.streak_notif_zero_title))
                .setContentText(ctx.getString(R.string.streak_notif_zero_text))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notify(ctx, ID_ZERO_DAY, builder);
    }

    /**
     * Daily reminder: streak is safe (tested yesterday and a freeze is available).
     * Tone: encouraging, not urgent.
     */
    public static void sendDailyReminder(@NonNull Context ctx, int streakDays) {
        String title = ctx.getString(R.string.streak_notif_daily_title);
        // The count both picks the plural form and fills the placeholder, e.g. 1 selects the
        // singular text and 5 the plural one, with "5" inserted.
        String text  = ctx.getResources().getQuantityString(
                R.plurals.streak_notif_daily_text, streakDays, streakDays);
        NotificationCompat.Builder builder = baseBuilder(ctx, CHANNEL_REMINDERS)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notify(ctx, ID_DAILY_REMINDER, builder);
    }

    /**
     * Streak at risk: user hasn't practiced today.
     * Tone: urgent but not punishing — "Don't lose it!"
     */
    public static void sendLastChanceWarning(@NonNull Context ctx, int streakDays) {
        String title = ctx.getString(R.string.streak_notif_lastchance_title);
        String text  = ctx.getResources().getQuantityString(
                R.plurals.streak_notif_lastchance_text, streakDays, streakDays);
        // Sent on the high-importance comeback channel, which governs alerting on API 26 and
        // above; PRIORITY_HIGH does the same job below API 26.
        NotificationCompat.Builder builder = baseBuilder(ctx, CHANNEL_COMEBACK)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER);
        notify(ctx, ID_LAST_CHANCE, builder);
    }

    /**
     * Streak saver: a longer streak with no freeze left is at risk today.
     * Shares the notification ID with the last-chance warning.
     */
    public static void sendStreakSaver(@NonNull Context ctx, int streakDays) {
        String title = ctx.getString(R.string.streak_notif_saver_title);
        String text  = ctx.getResources().getQuantityString(
                R.plurals.streak_notif_saver_text, streakDays, streakDays);
        NotificationCompat.Builder builder = baseBuilder(ctx, CHANNEL_COMEBACK)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER);
        // Reusing the last-chance ID means only one at-risk warning is visible at a time.
        notify(ctx, ID_LAST_CHANCE, builder);
    }

    /**
     * Freeze auto-used: a freeze was consumed to keep the streak.
     * Tone: reassuring — streak saved, freeze used.
     */
    public static void sendFreezeAutoUsedNotification(@NonNull Context ctx, int streakDays) {
        String title = ctx.getString(R.string.streak_notif_skipused_title);
        String text  = ctx.getResources().getQuantityString(
                R.plurals.streak_notif_skipused_text, streakDays, streakDays);
        NotificationCompat.Builder builder = baseBuilder(ctx, CHANNEL_REMINDERS)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notify(ctx, ID_SKIP_USED, builder);
    }

    /**
     * Recovery reminder: a recovery window is still open.
     *
     * @param graceMs remaining recovery window in millis. Converted to whole hours (at least 1)
     *                for pluralization.
     */
    public static void sendRecoveryReminder(@NonNull Context ctx, int streakDays, long graceMs) {
        // toHours truncates, then the value is raised to at least 1: 5,400,000 ms (90 minutes)
        // gives 1, 1,800,000 ms gives 0 and then 1, and 10,799,999 ms gives 2.
        int hours = (int) Math.max(1, TimeUnit.MILLISECONDS.toHours(graceMs));
        String title = ctx.getString(R.string.streak_notif_recovery_title);
        // hours picks the plural form, while streakDays and hours are passed as the format
        // arguments in that order.
        String text  = ctx.getResources().getQuantityString(
                R.plurals.streak_notif_recovery_text, hours, streakDays, hours);
        NotificationCompat.Builder builder = baseBuilder(ctx, CHANNEL_COMEBACK)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER);
        notify(ctx, ID_RECOVERY, builder);
    }

    // ── Milestone notification ───────────────────────────────────────────

    public static void sendMilestoneNotification(@NonNull Context ctx, int milestone) {
        String title = ctx.getResources().getQuantityString(
                R.plurals.streak_notif_milestone_title, milestone, milestone);
        String text  = ctx.getString(R.string.streak_notif_milestone_text);
        NotificationCompat.Builder builder = baseBuilder(ctx, CHANNEL_MILESTONES)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Separate IDs let notices for different milestones stay side by side; posting the same
        // milestone twice replaces it.
        notify(ctx, ID_MILESTONE_BASE + milestone, builder);
    }

    // ── Comeback ─────────────────────────────────────────────────────────

    /**
     * Streak lost: show comeback notification.
     * Tapping the notification launches StreakActivity with the reactivate extra set.
     */
    public static void sendComebackNotification(@NonNull Context ctx, int nearestMilestone) {
        String title = ctx.getResources().getQuantityString(
                R.plurals.streak_notif_comeback_title, nearestMilestone, nearestMilestone);
        String text  = ctx.getString(R.string.streak_notif_comeback_text);
        // Setting a content intent here overrides the default one set in baseBuilder, since the
        // builder keeps the last value.
        NotificationCompat.Builder builder = baseBuilder(ctx, CHANNEL_COMEBACK)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(buildReactivateIntent(ctx))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notify(ctx, ID_COMEBACK, builder);
    }

    /**
     * Zoo comeback: same reactivate intent as the plain comeback, with zoo-specific text.
     */
    public static void sendComebackZooNotification(@NonNull Context ctx, int nearestMilestone) {
        String title = ctx.getString(R.string.streak_notif_comeback_zoo_title);
        String text  = ctx.getResources().getQuantityString(
                R.plurals.streak_notif_comeback_zoo_text, nearestMilestone, nearestMilestone);
        NotificationCompat.Builder builder = baseBuilder(ctx, CHANNEL_COMEBACK)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(buildReactivateIntent(ctx))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notify(ctx, ID_COMEBACK, builder);
    }

    /**
     * Bonus-nut offer: tapping opens StreakActivity with the reactivate and
     * bonus-nut extras set.
     */
    public static void sendComebackBonusNutNotification(@NonNull Context ctx) {
        String title = ctx.getString(R.string.streak_notif_comeback_bonusnut_title);
        String text  = ctx.getString(R.string.streak_notif_comeback_bonusnut_text);
        NotificationCompat.Builder builder = baseBuilder(ctx, CHANNEL_COMEBACK)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(buildBonusNutReactivateIntent(ctx))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notify(ctx, ID_COMEBACK, builder);
    }

    /**
     * Zoo specific: only a few nuts are missing for the next animal. Tone: warm nudge.
     */
    public static void sendZooCloseReminder(@NonNull Context ctx, int nutsMissing) {
        String title = ctx.getString(R.string.streak_notif_zoo_close_title);
        String text  = ctx.getResources().getQuantityString(
                R.plurals.streak_notif_zoo_close_text, nutsMissing, nutsMissing);
        NotificationCompat.Builder builder = baseBuilder(ctx, CHANNEL_REMINDERS)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        // Shares the daily-reminder ID, so the zoo-close text and the plain daily reminder replace
        // each other.
        notify(ctx, ID_DAILY_REMINDER, builder);
    }

    // ── Builder base ─────────────────────────────────────────────────────

    private static NotificationCompat.Builder baseBuilder(@NonNull Context ctx,
                                                           @NonNull String channelId) {
        // The large icon is decoded from the app's icon resource on each call, while the small
        // icon stays the fixed notification drawable.
        int iconRes = com.zalladex.grammarlib.AppLib.APP_ID.getIconResource();

        // Lights only — no default sound or vibration
        return new NotificationCompat.Builder(ctx, channelId)
                .setSmallIcon(SMALL_ICON)
                .setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), iconRes))
                .setColor(getAccentColor(ctx))
                .setContentIntent(buildContentIntent(ctx))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS);
    }

    // ── Intent builders ──────────────────────────────────────────────────

    /**
     * Content intent — tapping notification opens StreakActivity.
     */
    private static PendingIntent buildContentIntent(@NonNull Context ctx) {
        // Request codes 0, 1 and 2 keep the three PendingIntents apart. Intents that differ only
        // in extras count as the same PendingIntent, so a shared code would let
        // FLAG_UPDATE_CURRENT overwrite one variant's extras with another's.
        return buildStreakIntent(ctx, 0, /*reactivate*/ false, /*bonusNutOffer*/ false);
    }

    /**
     * Comeback notification — opens StreakActivity with the "reactivate_streak" extra.
     */
    private static PendingIntent buildReactivateIntent(@NonNull Context ctx) {
        return buildStreakIntent(ctx, 1, /*reactivate*/ true, /*bonusNutOffer*/ false);
    }

    /**
     * Bonus-nut notification — opens StreakActivity with the "reactivate_streak"
     * and "bonus_nut_offer" extras.
     */
    private static PendingIntent buildBonusNutReactivateIntent(@NonNull Context ctx) {
        return buildStreakIntent(ctx, 2, /*reactivate*/ true, /*bonusNutOffer*/ true);
    }

    private static PendingIntent buildStreakIntent(@NonNull Context ctx, int reqCode,
                                                    boolean reactivate, boolean bonusNutOffer) {
        Intent intent = new Intent();
        // The activity is resolved by name at runtime in this context's package, so renaming or
        // moving StreakActivity breaks taps without any compile error.
        intent.setClassName(ctx, "com.zalladex.grammarlib.activity.streak.StreakActivity");
        // NEW_TASK is needed to start an activity from a non-activity context such as a worker.
        // CLEAR_TOP reuses an existing StreakActivity and finishes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (reactivate) intent.putExtra("reactivate_streak", true);
        if (bonusNutOffer) intent.putExtra("bonus_nut_offer", true);

        // FLAG_IMMUTABLE meets the explicit-mutability rule on API 31 and above.
        // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent that is still
        // pending.
        return PendingIntent.getActivity(ctx, reqCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    // ── Safe notify ──────────────────────────────────────────────────────

    private static void notify(@NonNull Context ctx, int id,
                                @NonNull NotificationCompat.Builder builder) {
        NotificationManagerCompat nmc = NotificationManagerCompat.from(ctx);
        // If the user has blocked the app's notifications, the notification is never built and the
        // call returns quietly.
        if (!nmc.areNotificationsEnabled()) return;
        try {
            // Reposting with an ID that is already showing updates that notification in place
            // instead of adding a new one.
            nmc.notify(id, builder.build());
        } catch (SecurityException ignored) {
            // POST_NOTIFICATIONS revoked at runtime (API 33+)
        }
    }
}
