package com.zalladex.grammarlib.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.activity.test.TestSelectAdapter;
import com.zalladex.grammarlib.config.AppInfoManager;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.QuestionSetCategory;
import com.zalladex.grammarlib.model.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's main screen: the question sets to check and a button that starts a test of the
 * checked ones. A tap on a locked set offers to buy it.
 */
public class MainActivity extends BaseActivity {

	private final List<QuestionSet> sets = new ArrayList<>();
	private TestSelectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		initInapp(false);
		setContentView(R.layout.activity_main);
		AppInfoManager.getInstance().showFRWDialogOnce(this);

		for (QuestionSetCategory category : ContentLoader.getQuestionCategoryDescriptor()) sets.addAll(category.getItems());
		((ListView) findViewById(R.id.ListViewQuestionSets)).setOnItemClickListener((parent, row, position, id) -> {
			if (row.findViewById(R.id.ImgCart).getVisibility() == View.VISIBLE) checkProductAndOpenCart(sets.get(position).getPaidCode());
		});
		findViewById(R.id.ButtonStartTest).setOnClickListener(v -> {
			List<String> codes = new ArrayList<>();
			for (int i = 0; i < sets.size(); i++) if (adapter.itemIsChecked(i)) codes.add(sets.get(i).getCode());
			if (codes.isEmpty()) {
				Toast.makeText(this, R.string.msg_no_question_set_selected, Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(this, TestActivity.class);
			intent.putExtra(Constants.BUNDLE_OBJ_TEST, new Test(EnumTestType.NORMAL, codes, 0));
			startActivityWithAnim(intent);
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showSets();
	}

	/** The locks of the list follow the owned products at once. */
	@Override
	public void refreshMenuItems() {
		super.refreshMenuItems();
		showSets();
	}

	/**
	 * A new adapter reads the saved results and the locks again, so a test just finished shows in
	 * the list, and a set that became locked is no longer checked.
	 */
	private void showSets() {
		adapter = new TestSelectAdapter(this, R.layout.row_test_select, sets, null);
		((ListView) findViewById(R.id.ListViewQuestionSets)).setAdapter(adapter);
	}
}
