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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class DailyReminderWorkerTest {

    @Test
    public void warnsAStreakAtRiskAndComesBackAtTheReminderTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        StreakManager sm = StreakManager.getInstance();
        sm.reload();
        sm.optIn();
        sm.completeTest();
        sm.debugTimeTravel(1); // played yesterday, no freeze left
        WorkManager.getInstance(app).cancelAllWork().getResult().get();

        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new DailyReminderWorker(app, params).doWork());
        if (!StreakNotificationScheduler.isInQuietHours()) {
            assertNotNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2002));
        }

        WorkInfo next = WorkManager.getInstance(app).getWorkInfosForUniqueWork("streak_daily_reminder").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, next.getState());
        Calendar at = Calendar.getInstance();
        FutureTask<Long> delay = new FutureTask<>(() -> WorkManagerImpl.getInstance(app).getWorkDatabase()
                .workSpecDao().getWorkSpec(next.getId().toString()).initialDelay);
        new Thread(delay).start();
        at.setTimeInMillis(System.currentTimeMillis() + delay.get());
        assertEquals(sm.getReminderHour(), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(sm.getReminderMinute(), at.get(Calendar.MINUTE));
        assertTrue(delay.get() <= 24 * 3600_000L);
    }
}
