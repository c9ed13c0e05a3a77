/*
 * Loads the scheduled tests from the plan DAO, keeps those with no stored test id, and builds one
 * notification that lists their names. When none are left it returns false and builds nothing.
 */
package com.zalladex.grammarlib.service.builder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.testplan.TestPlanActivity;
import com.zalladex.grammarlib.db.TestPlanTestDAO;
import com.zalladex.grammarlib.model.TestPlanTest;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells of the tests of active plans that are scheduled for today and not taken yet; tapping it
 * opens the test plans.
 */
public class NotificationTestPlanTodayTest extends NotificationBuilder {

	private static final int NOTIFICATION_ID = 1001;

	public NotificationTestPlanTodayTest(Context context) {
		super(context, NOTIFICATION_ID);
	}

	@Override
	public boolean create() {
		List<String> names = new ArrayList<String>();
		for (TestPlanTest test : new TestPlanTestDAO().loadAll(0, true, true)) {
			// A test id of 0 or less means the scheduled test has not been taken, so only those
			// tests are named.
			if (test.getTestId() <= 0) names.add(test.getTestName());
		}
		if (names.isEmpty()) return false;

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(new Intent(context, MainActivity.class));
		// The two intents form a back stack: the plans screen opens on top of the main screen, so
		// Back returns to it.
		stackBuilder.addNextIntent(new Intent(context, TestPlanActivity.class));
		// The count picks the plural form and is also the first format argument; the escaped,
		// comma-joined names are the second, e.g. 2 and "A, B".
		String text = context.getResources().getQuantityString(R.plurals.notification_testplan_today_text,
				names.size(), names.size(), TextUtils.htmlEncode(TextUtils.join(", ", names)));
		buildNotification(context.getString(R.string.notification_testplan_today_title), text, stackBuilder);
		return true;
	}
}
