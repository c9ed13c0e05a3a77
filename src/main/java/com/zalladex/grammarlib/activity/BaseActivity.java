package com.zalladex.grammarlib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.lib.WebViewGuard;

import java.util.Locale;

/**
 * Base of the app's screens: the action bar, the options menu, settings access and the screen
 * transitions.
 */
public class BaseActivity extends AppCompatActivity {
	private PrefManager prefManager;
	private boolean webViewUnavailable = false;

	/**
	 * The screens show the app's language, which may differ from the device's.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		Configuration config = new Configuration(newBase.getResources().getConfiguration());
		config.setLocale(new Locale(LangManager.getInstance().getCurrentLanguage()));
		super.attachBaseContext(newBase.createConfigurationContext(config));
	}

	protected void init() {
		prefManager = PrefManager.getInstance();
	}

	/**
	 * Shows the screen again in the app's current language.
	 */
	public void refreshLocale() {
		recreate();
	}

	public ActionBar getMyActionBar() {
		return getSupportActionBar();
	}

	public PrefManager getPrefManager() {
		return prefManager;
	}

	public void finishWithAnim() {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public void startActivityWithAnim(Intent intent) {
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * False, after telling the user and finishing the screen, when no WebView can be used.
	 */
	protected boolean ensureWebViewOrFinish() {
		if (WebViewGuard.isAvailable(this)) {
			return true;
		}
		webViewUnavailable = true;
		WebViewGuard.showUnavailableAndFinish(this);
		return false;
	}

	protected boolean isWebViewUnavailable() {
		return webViewUnavailable;
	}

	/**
	 * Back in front: days missed meanwhile use freezes or end the streak.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StreakManager.getInstance().evaluateExpirationOnResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finishWithAnim();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
