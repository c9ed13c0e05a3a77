/*
 * Schedules a daily repeating alarm at the stored reminder time and passes each firing to
 * NotificationBuilderService. setupAlarm registers a broadcast that comes back to this receiver.
 * onReceive queues a WORK_CREATE_NOTIFICATION job for the start action and a job with the delete
 * action for the delete action. Both happen only while at least one of the two notification
 * settings is on. getDeleteIntent builds a PendingIntent that delivers the delete action to this
 * receiver.
 */
package com.zalladex.grammarlib.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.zalladex.grammarlib.config.PrefManager;

import java.util.Calendar;

/**
 * Receiver to setup notification, cur condition is alarm
 * When received checks conditions and start notification service
 */
public class NotificationEventReceiver extends WakefulBroadcastReceiver {

    private static final String ACTION_START_NOTIFICATION_SERVICE = "ACTION_START_NOTIFICATION_SERVICE";
    private static final String ACTION_DELETE_NOTIFICATION = "ACTION_DELETE_NOTIFICATION";

    /**
     * The delete PendingIntent also uses request code 0, but its action differs, so Android treats
     * the two PendingIntents as distinct.
     */
    private static final int NOTIFICATION_DAILY_TESTS_ALARM_ID = 0;

    public static void setupAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The request code and action never change, so calling setupAlarm again yields an equal
        // PendingIntent, and setRepeating replaces the earlier alarm instead of adding a second
        // one.
        PendingIntent alarmIntent = getStartPendingIntent(context);

        // The trigger can already be past, for example when set up at 18:30 for a stored 17:00; the
        // alarm then fires at once and repeats about daily.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, getTriggerAt(), AlarmManager.INTERVAL_DAY, alarmIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When both settings are off, each broadcast is dropped, but the alarm stays scheduled and
        // keeps firing daily.
        if (PrefManager.getInstance().isNotificationTestPlanTodayTestsEnabled()
                || PrefManager.getInstance().isRecommendationNotificationEnabled()) {

            String action = intent.getAction();
            if (ACTION_START_NOTIFICATION_SERVICE.equals(action)) {
                Log.i(getClass().getSimpleName(), "onReceive from alarm, starting notification service");
                // The job intent carries only its action and no extras.
                NotificationBuilderService.enqueueWork(context, new Intent(NotificationBuilderService.WORK_CREATE_NOTIFICATION));
            } else
            if (ACTION_DELETE_NOTIFICATION.equals(action)) {
                Log.i(getClass().getSimpleName(), "onReceive delete notification action, starting notification service to handle delete");
                NotificationBuilderService.enqueueWork(context, new Intent(ACTION_DELETE_NOTIFICATION));
            }
        }
    }

    /**
     * Returns the stored notification time (the settings' reminder time) today in the device time
     * zone, whether or not that time has passed.
     */
    private static long getTriggerAt() {
        Calendar cal = Calendar.getInstance();
        // HOUR_OF_DAY takes the 24-hour value, and the date stays today. For example, a stored 7
        // and 30 gives today at 07:30:00.000.
        cal.set(Calendar.HOUR_OF_DAY, PrefManager.getInstance().getNotificationTimerHour());
        cal.set(Calendar.MINUTE, PrefManager.getInstance().getNotificationTimerMinute());
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static PendingIntent getStartPendingIntent(Context context) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(ACTION_START_NOTIFICATION_SERVICE);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent for this request code and action and
        // refreshes its extras.
        return PendingIntent.getBroadcast(context, NOTIFICATION_DAILY_TESTS_ALARM_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent getDeleteIntent(Context context) {
        Intent intent = new Intent(context, NotificationEventReceiver.class);
        intent.setAction(ACTION_DELETE_NOTIFICATION);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

}
