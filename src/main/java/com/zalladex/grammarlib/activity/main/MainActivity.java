package com.zalladex.grammarlib.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.streak.StreakActivity;
import com.zalladex.grammarlib.config.AppInfoManager;

/**
 * The app's main screen.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setContentView(R.layout.activity_main);
		AppInfoManager.getInstance().showFRWDialogOnce(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_streak) {
			startActivityWithAnim(new Intent(this, StreakActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
