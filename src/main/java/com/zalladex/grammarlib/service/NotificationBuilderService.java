/*
 * Background job that posts at most one reminder notification for each request, in the app's
 * current language. enqueueWork queues an intent under a fixed job id. onHandleWork ignores any
 * intent whose action is not WORK_CREATE_NOTIFICATION. It then tries the today's-tests
 * notification first and falls back to a recommendation only when no test plan is active.
 */
package com.zalladex.grammarlib.service;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.lib.MyContextWrapper;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.service.builder.NotificationRecommendation;
import com.zalladex.grammarlib.service.builder.NotificationTestPlanTodayTest;

import java.util.Locale;

public class NotificationBuilderService extends JobIntentService {

	/**
	 * JobIntentService expects the same job id for all work queued to one service class.
	 */
	static final int JOB_ID = 1000;
	static final String WORK_CREATE_NOTIFICATION = ".CREATE_NOTIFICATION";

	static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, NotificationBuilderService.class, JOB_ID, work);
	}

	/**
	 * Entry point for the service to handle work.
	 */
	@Override
	protected void onHandleWork(@NonNull Intent intent) {
		// The ACTION_DELETE_NOTIFICATION intents that NotificationEventReceiver queues also stop
		// here without doing anything.
		if (!WORK_CREATE_NOTIFICATION.equals(intent.getAction())) return;
		// Wrap the context with the current app language to show notification in right language
		String currLng = LangManager.getInstance().getCurrentLanguage();
		Locale locale = new Locale(currLng);
		Context context = AppLib.getContext();
		// The wrapped context is passed to the builders so their string resources resolve in the
		// chosen locale.
		ContextWrapper wrapper = MyContextWrapper.wrap(context, locale);

		if (PrefManager.getInstance().isNotificationTestPlanTodayTestsEnabled()) {
			NotificationTestPlanTodayTest testPlanTodayTests = new NotificationTestPlanTodayTest(wrapper);
			if (testPlanTodayTests.create()) return; // if created -> return, so no another notification would be created
		}
		if (PrefManager.getInstance().isRecommendationNotificationEnabled()) {
			TestPlan testPlan = new TestPlan();
			// A recommendation is made only when there is no active plan, even if the setting is
			// on.
			if (!testPlan.hasActivePlan()) {
				NotificationRecommendation recommendation = new NotificationRecommendation(wrapper);
				if (recommendation.create()) return; // if created -> return
			}
		}
	}

}
