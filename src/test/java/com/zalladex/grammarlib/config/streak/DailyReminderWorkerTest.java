/*
 * Runs the two streak workers directly, without WorkManager's scheduler, then checks what each
 * posts and when its unique work is enqueued next. DailyReminderWorker, with the streak played
 * yesterday, posts notification 2002 outside quiet hours. It re-enqueues streak_daily_reminder at
 * the reminder hour and minute, within a day. ComebackWorker, for an expired streak in a zone
 * where it is 2 at night, posts nothing and re-enqueues streak_comeback at QUIET_END_HOUR. nextRun
 * turns the stored initial delay into a clock time.
 */
package com.zalladex.grammarlib.config.streak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.enums.EnumStreakStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class DailyReminderWorkerTest {

    @Test
    public void warnsAStreakAtRiskAndComesBackAtTheReminderTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting POST_NOTIFICATIONS first keeps a missing permission from being the reason
        // nothing is posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StreakManager sm = StreakManager.getInstance();
        sm.reload();
        sm.optIn();
        sm.completeTest();
        sm.debugTimeTravel(1); // played yesterday, no freeze left
        // Cancelling all work, and waiting for it, leaves only what the worker enqueues for
        // nextRun to find.
        WorkManager.getInstance(app).cancelAllWork().getResult().get();

        // Runnable::run makes background work run on the calling thread. The remaining arguments
        // are left null because doWork is called directly.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new DailyReminderWorker(app, params).doWork());
        // Quiet hours depend on the real time of day, so the notification is checked only outside
        // them.
        if (!StreakNotificationScheduler.isInQuietHours()) {
            assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2002));
        }

        Calendar at = nextRun(app, "streak_daily_reminder");
        assertEquals(sm.getReminderHour(), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(sm.getReminderMinute(), at.get(Calendar.MINUTE));
        // 24 * 3600_000 ms is one day, so the next run is at most a day away.
        assertTrue(at.getTimeInMillis() - System.currentTimeMillis() <= 24 * 3600_000L);
    }

    @Test
    public void aComebackDueInQuietHoursPostsNothingAndWaitsUntilTheyEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StreakManager sm = StreakManager.getInstance();
        sm.reload();
        sm.optIn();
        sm.getStreakData().setStatus(EnumStreakStatus.EXPIRED);
        TimeZone zone = TimeZone.getDefault();
        try {
            // a zone in which it is now 2 o'clock at night
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // With UTC hour h, an offset of (2 - h + 36) % 24 - 12 hours makes local time 2
            // o'clock, and the offset stays within -12 to +11. For h = 20 it is 18 % 24 - 12 = 6,
            // and 20 + 6 = 26, which is 2.
            TimeZone.setDefault(new SimpleTimeZone(((2 - utcHour + 36) % 24 - 12) * 3600_000, "Night"));
            // The comeback worker gets an old streak of 5 through its input data.
            Data input = new Data.Builder().putInt("old_streak", 5).build();
            WorkerParameters params = new WorkerParameters(UUID.randomUUID(), input, Collections.emptyList(),
                    new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
            assertEquals(ListenableWorker.Result.success(), new StreakNotificationScheduler.ComebackWorker(app, params).doWork());

            // Nothing is posted even with the permission granted: quiet hours hold the comeback
            // back until they end, at QUIET_END_HOUR:00.
            assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
            Calendar at = nextRun(app, "streak_comeback");
            assertEquals(StreakNotificationScheduler.QUIET_END_HOUR, at.get(Calendar.HOUR_OF_DAY));
            assertEquals(0, at.get(Calendar.MINUTE));
        } finally {
            // The default zone is process-wide, so it is restored even when an assertion fails;
            // otherwise later tests would run in the night zone.
            TimeZone.setDefault(zone);
        }
    }

    /** When the enqueued unique work runs next. */
    private static Calendar nextRun(Application app, String name) throws Exception {
        // The first WorkInfo under the unique name must be waiting to run.
        WorkInfo next = WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, next.getState());
        // The query runs on a separate thread, off the main thread the test uses; delay.get()
        // waits for it, and the delay added to now gives the time of the next run.
        FutureTask<Long> delay = new FutureTask<>(() -> WorkManagerImpl.getInstance(app).getWorkDatabase()
                .workSpecDao().getWorkSpec(next.getId().toString()).initialDelay);
        new Thread(delay).start();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(System.currentTimeMillis() + delay.get());
        return at;
    }
}
