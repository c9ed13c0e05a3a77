package com.zalladex.grammarlib.activity.main;

import android.os.Bundle;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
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
}
