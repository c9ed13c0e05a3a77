/*
 * Loads one plan by the id extra, reads its tests, and sums the question, error and duration
 * counts of the tests that have a user result. Those sums fill the layout's text views. The grade
 * text and image are added only when at least one question was answered. The plan has to be loaded
 * and its tests read before the loop, and a plan that cannot be found closes the screen before
 * anything is drawn.
 */
package com.zalladex.grammarlib.activity.stats;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.model.TestPlanTest;

/**
 * Statistics of one plan (extra BUNDLE_PLAN_ID): tests taken of all, questions answered, errors,
 * the grade of all the answers and the time taken.
 */
public class StatsTabsContainerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setContentView(R.layout.activity_stats_tabs_container);
		getMyActionBar().setDisplayHomeAsUpEnabled(true);

		TestPlan plan = new TestPlan();
		// A missing extra gives id 0, and a plan id of 0 after loading is taken as "no such plan",
		// so the screen finishes at once.
		new TestPlanDAO().load(getIntent().getIntExtra(Constants.BUNDLE_PLAN_ID, 0), plan);
		if (plan.getPlanId() == 0) { finish(); return; }
		plan.loadTests();
		setTitle(plan.getName());

		int taken = 0, questions = 0, errors = 0;
		long duration = 0;
		for (TestPlanTest test : plan.getTests()) {
			// A test without a user test counts as not taken: it is in the total but adds nothing
			// to the sums, so 3 results out of 5 tests give the arguments 3 and 5.
			if (test.getUserTest() == null) continue;
			taken++;
			questions += test.getUserTest().getQuestionCount();
			errors += test.getUserTest().getErrorCount();
			duration += test.getUserTest().getDuration();
		}

		setText(R.id.TextViewStatsTests, getString(R.string.t_stats_tests_taken, taken, plan.getTests().size()));
		setText(R.id.TextViewStatsQuestions, getString(R.string.t_stats_questions, questions));
		setText(R.id.TextViewStatsErrors, getString(R.string.t_stats_errors, errors));
		setText(R.id.TextViewStatsTime, getString(R.string.t_stats_time, Helper.getTimeDurationAsString(duration, "")));
		// With no answered questions there is nothing to grade, so the grade views keep whatever
		// the layout gives them.
		if (questions > 0) {
			Grade grade = GradeManager.getGradingSystem().getGrade(errors, questions);
			setText(R.id.TextViewStatsGrade, getString(R.string.t_stats_grade, grade.getName()));
			ImageView iGrade = findViewById(R.id.ImageViewStatsGrade);
			iGrade.setImageResource(grade.getImgResource(0, false));
			iGrade.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Applies the normal typeface to the view before setting its text.
	 */
	private void setText(int id, String text) {
		TextView view = findViewById(id);
		view.setTypeface(AppLib.typefaceNormal);
		view.setText(text);
	}
}
