/*
 * Builds the recommendation notification from the first entry of a freshly built recommendation
 * list. When the list is empty it returns false and builds nothing. The text is small HTML: the
 * set name in bold, followed by the reason.
 */
package com.zalladex.grammarlib.service.builder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.model.TestRecommendation;
import com.zalladex.grammarlib.model.TestRecommendationBuilder;

import java.util.List;

/**
 * Tells of the first recommended question set and why it is recommended; tapping it opens the main
 * screen, where the tests are chosen.
 */
public class NotificationRecommendation extends NotificationBuilder {

	private static final int NOTIFICATION_ID = 1002;

	public NotificationRecommendation(Context context) {
		super(context, NOTIFICATION_ID);
	}

	@Override
	public boolean create() {
		List<TestRecommendation> recommendations = TestRecommendationBuilder.getInstance().getRecommendations();
		// False tells the caller that no notification was built.
		if (recommendations.isEmpty()) return false;

		TestRecommendation recommendation = recommendations.get(0);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(new Intent(context, MainActivity.class));
		// Both parts are HTML-escaped so that characters such as < or & show as text inside the
		// bold markup.
		String text = "<b>" + TextUtils.htmlEncode(recommendation.getName()) + "</b>: "
				+ TextUtils.htmlEncode(recommendation.getReasonText());
		buildNotification(context.getString(R.string.notification_recommendation_title), text, stackBuilder);
		return true;
	}
}
