package com.zalladex.grammarlib.activity.testplan;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.dialog.DialogLearn;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.db.TestPlanTestDAO;
import com.zalladex.grammarlib.model.QuestionSetLearn;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestPlanTest;

import java.util.Collections;

/**
 * The tests of one plan (argument BUNDLE_PLAN_ID), shown inside the plan's row of the list, one row
 * each through TestPlanTestsAdapter. Today's test starts a test of its question set; the finished
 * test is recorded on the plan's test, and the rows are read again when the screen comes back.
 */
public class TestPlanFragmentAllTestsView extends Fragment implements TestPlanTestsAdapter.OnMyClickListener {

	private LinearLayout contTests;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_testplan_all_tests, container, false);
		contTests = view.findViewById(R.id.ContPlanTests);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		int planId = getArguments().getInt(Constants.BUNDLE_PLAN_ID);
		TestPlanTestsAdapter adapter = new TestPlanTestsAdapter(getContext(), R.layout.item_testplan_test,
				new TestPlanTestDAO().loadAll(planId, false, false));
		adapter.setOnMyClickListener(this);
		// rows are added one by one: the fragment sits inside the plan list's ScrollView
		contTests.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			contTests.addView(adapter.getView(i, null, contTests));
		}
	}

	@Override
	public void onLaunchTestClick(TestPlanTest item) {
		Test test = new Test(EnumTestType.NORMAL, Collections.singletonList(item.getCode()), 0);
		test.setTestPlanTestId(item.getId());
		Intent intent = new Intent(getActivity(), TestActivity.class);
		intent.putExtra(Constants.BUNDLE_OBJ_TEST, test);
		((BaseActivity) getActivity()).startActivityWithAnim(intent);
	}

	@Override
	public void onTheoryClick(TestPlanTest item) {
		QuestionSetLearn learn = ContentLoader.getLearnByCode(item.getCode());
		if (learn == null) return;
		Bundle args = new Bundle();
		args.putString(Constants.BUNDLE_DIALOG_MESSAGE, learn.getLearnHTML());
		DialogLearn dialog = new DialogLearn();
		dialog.setArguments(args);
		dialog.show(getActivity().getSupportFragmentManager(), "tag_dialog_learn");
	}
}
