/*
 * Reads the finished Test from the extras and closes if there is none. It fills the correct and
 * error counts and the time from the test's user result. The grading system turns errors out of
 * questions into one Grade, which supplies the name, image and colour. getResultTitle is protected
 * and can be overridden to change the heading.
 */
package com.zalladex.grammarlib.activity.test;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.grade.Grade;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.lib.BundleHelper;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.UserTest;

/**
 * The result of a finished test (the Constants.BUNDLE_OBJ_TEST extra): its grade, correct answers,
 * errors and the time taken.
 */
public class TestFinishedActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setContentView(R.layout.activity_test_finished);
		getMyActionBar().setDisplayHomeAsUpEnabled(true);

		// A missing or unreadable extra gives null, and the screen closes before any view is
		// touched.
		Test test = BundleHelper.getSerializableSafe(getIntent().getExtras(), Constants.BUNDLE_OBJ_TEST);
		if (test == null) {
			finish();
			return;
		}
		// Every count shown below comes from this user result, so the test must carry one.
		UserTest result = test.getUserTest();
		((TextView) findViewById(R.id.TextViewResultTitle)).setText(getResultTitle());
		((TextView) findViewById(R.id.TextViewResultCorrect)).setText(String.valueOf(result.getCorrectCount()));
		((TextView) findViewById(R.id.TextViewResultErrors)).setText(String.valueOf(result.getErrorCount()));
		((TextView) findViewById(R.id.TextViewResultTime)).setText(Helper.getTimeDurationAsString(result.getDuration(), ""));

		// Grades by the error count out of the question count; the name, image and colour all come
		// from this one Grade.
		Grade grade = GradeManager.getGradingSystem().getGrade(result.getErrorCount(), result.getQuestionCount());
		ImageView iGrade = findViewById(R.id.ImgGrade);
		iGrade.setImageResource(grade.getImgResource(0, false));
		iGrade.setVisibility(View.VISIBLE);
		TextView tvGrade = findViewById(R.id.TextViewResultGrade);
		tvGrade.setText(grade.getName());
		// The grade's colour is a resource id, resolved to a colour value through Helper.getColor.
		tvGrade.setTextColor(Helper.getColor(this, grade.getColor()));
		tvGrade.setVisibility(View.VISIBLE);
	}

	protected int getResultTitle() {
		return R.string.t_test_finished;
	}
}
