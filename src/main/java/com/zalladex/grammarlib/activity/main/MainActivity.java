package com.zalladex.grammarlib.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.activity.streak.StreakActivity;

/**
 * The app's main screen.
 */
public class MainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		setContentView(R.layout.activity_main);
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
