package com.zalladex.grammarlib.activity.placement;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.test.TestFinishedActivity;

/**
 * The result of a finished placement test (the Constants.BUNDLE_OBJ_TEST extra), shown as a
 * test's result under the placement test's title.
 */
public class PlacementTestFinishedActivity extends TestFinishedActivity {

	@Override
	protected int getResultTitle() {
		return R.string.t_placement_test_finished;
	}
}
