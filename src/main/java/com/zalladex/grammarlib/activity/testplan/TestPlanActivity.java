package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.model.TestPlan;

import java.util.ArrayList;
import java.util.List;

/**
 * The test plans screen: hosts the plan list (page 0, its only page) and holds the plans it shows,
 * without the finished ones when the hide_completed_plans setting is on.
 */
public class TestPlanActivity extends BaseActivity {

	private List<TestPlan> testPlans = new ArrayList<TestPlan>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setContentView(R.layout.activity_testplan);
		getMyActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.t_test_plans);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.ContTestPlanFragment, new TestPlanFragmentPlanList()).commit();
		}
	}

	/**
	 * Reloads before the list fragment resumes, so plans made or changed on other screens show.
	 */
	@Override
	protected void onResume() {
		loadData();
		super.onResume();
	}

	public List<TestPlan> getTestPlans() {
		return testPlans;
	}

	public void loadData() {
		EnumTestPlanStatus status = getPrefManager().isHideCompletedPlansEnabled() ? EnumTestPlanStatus.ACTIVE : null;
		testPlans = new TestPlanDAO().loadAll(status);
	}

	/**
	 * The page to show again on return: nothing to keep, as the plan list is the only page.
	 */
	public void setLastOpenPageIdx(int lastOpenPageIdx) {
	}

	/**
	 * 1 when a plan changed and pages other than the one that changed it must reload: nothing to do,
	 * as the plan list reloads itself and there is no other page.
	 */
	public void setFlagRefreshFragment(int flagRefreshFragment) {
	}
}
