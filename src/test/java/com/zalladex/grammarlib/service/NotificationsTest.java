/*
 * Follows the plan reminder from alarm to notification. setupAlarm schedules an alarm, the test
 * delivers its saved intent to NotificationEventReceiver, the receiver enqueues a job for
 * NotificationBuilderService, and the service's work posts the notification. With the
 * today's-tests setting on, exactly one notification is posted: it names the planned set and opens
 * TestPlanActivity. With the setting off, no job is enqueued and nothing is posted. Recommendation
 * notifications are off throughout, so the single notification is the plan's.
 */
package com.zalladex.grammarlib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.activity.testplan.TestPlanActivity;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.enums.EnumDayOfWeek;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.model.TestPlan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	private final Context context = AppLib.getContext();

	@Test
	public void onTheAlarmTodaysPlanTestsAreNotifiedOnlyWhenTheSettingIsOn() {
		createPlanWithATestToday();
		PrefManager.getInstance().setRecommendationNotificationEnabled(false);
		PrefManager.getInstance().setNotificationTestPlanTodayTestsEnabled(true);
		NotificationEventReceiver.setupAlarm(context);
		// The alarm's PendingIntent is unwrapped to the intent it carries, so the same intent can
		// be delivered by hand twice.
		Intent alarm = shadowOf(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation).getSavedIntent();
		JobScheduler jobs = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		new NotificationEventReceiver().onReceive(context, alarm);
		// The receiver only enqueues; Robolectric's JobScheduler runs no jobs, so the test calls
		// onHandleWork itself with the create-notification action.
		assertNotNull(jobs.getPendingJob(NotificationBuilderService.JOB_ID));
		new NotificationBuilderService().onHandleWork(new Intent(NotificationBuilderService.WORK_CREATE_NOTIFICATION));
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Today's plan tests", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		// The text is expected to name the planned set, Addition.
		assertTrue(posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Addition"));
		Intent[] opened = shadowOf(posted.get(0).contentIntent).getSavedIntents();
		// A content intent may hold several intents; the last one is the screen that opens.
		assertEquals(TestPlanActivity.class.getName(), opened[opened.length - 1].getComponent().getClassName());

		// Notifications and jobs are cleared so the second run starts empty.
		notifications.cancelAll();
		jobs.cancelAll();
		PrefManager.getInstance().setNotificationTestPlanTodayTestsEnabled(false);
		new NotificationEventReceiver().onReceive(context, alarm);
		assertNull(jobs.getPendingJob(NotificationBuilderService.JOB_ID));
		new NotificationBuilderService().onHandleWork(new Intent(NotificationBuilderService.WORK_CREATE_NOTIFICATION));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	private static void createPlanWithATestToday() {
		TestPlan plan = new TestPlan();
		plan.setName("Plan");
		plan.setStatus(EnumTestPlanStatus.ACTIVE);
		// The start date is now, in seconds. All seven week days, seven learning days and the
		// repeat-all strategy are meant to make today a planned test day.
		plan.setDateStart(System.currentTimeMillis() / 1000);
		plan.setWeekDays(new ArrayList<>(Arrays.asList(EnumDayOfWeek.values())));
		plan.setLearningDaysCount(7);
		plan.setStrategy(EnumStudyStrategy.EveryDayRepeatAll);
		plan.setQuestionSets(Arrays.asList(ContentLoader.getQuestionSetDescriptorFromCode("math_add")));
		plan.create();
	}
}
