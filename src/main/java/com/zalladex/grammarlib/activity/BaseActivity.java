package com.zalladex.grammarlib.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.preferences.PreferencesActivity;
import com.zalladex.grammarlib.activity.streak.StreakActivity;
import com.zalladex.grammarlib.activity.supportus.SupportUsActivity;
import com.zalladex.grammarlib.activity.testplan.TestPlanActivity;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.inapp.InAppBilling;
import com.zalladex.grammarlib.inapp.InAppBillingGoogle2;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.MyContextWrapper;
import com.zalladex.grammarlib.lib.WebViewGuard;

import java.util.Locale;

/**
 * Base of the app's screens: the action bar, the options menu, settings access and the screen
 * transitions.
 */
public class BaseActivity extends AppCompatActivity {
	private PrefManager prefManager;
	private boolean webViewUnavailable = false;
	protected InAppBilling inAppBilling;
	/** The language that the screen shows. */
	private String language;

	/**
	 * The screens show the app's language, which may differ from the device's.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		language = LangManager.getInstance().getCurrentLanguage();
		super.attachBaseContext(MyContextWrapper.wrap(newBase, new Locale(language)));
	}

	/**
	 * The action bar shows the screen's label (else the app's) in the app's language; the system
	 * reads it in the device's.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			ActivityInfo info = getPackageManager().getActivityInfo(getComponentName(), 0);
			setTitle(info.labelRes != 0 ? info.labelRes : info.applicationInfo.labelRes);
		} catch (PackageManager.NameNotFoundException e) {
			FirebaseCrashlytics.getInstance().recordException(e);
		}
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

	/**
	 * Connects to the app store, or when connected loads its products again (forceReloadProducts:
	 * even while a load runs).
	 */
	protected void initInapp(boolean forceReloadProducts) {
		if (inAppBilling == null) {
			inAppBilling = new InAppBillingGoogle2(this);
		} else {
			inAppBilling.initInapp();
			inAppBilling.loadProducts(forceReloadProducts);
		}
	}

	/**
	 * Opens the buy dialog for a paid code that no owned product opens; the chosen plan goes to the
	 * store. A free ("") code needs nothing.
	 */
	public void checkProductAndOpenCart(String paidCode) {
		if (paidCode == null || paidCode.isEmpty() || ProdManager.hasProduct(paidCode) || ProdManager.hasFullProduct()) {
			return;
		}
		if (inAppBilling == null) {
			initInapp(false);
		}
		DialogBuy dialogBuy = new DialogBuy(this, R.style.BuyDialogTheme);
		dialogBuy.setOnButtonClickListener(sku -> {
			// "Not now" hands over no SKU.
			if (sku != null) {
				inAppBilling.buyClick(sku);
			}
		});
		dialogBuy.setStandardPriceButtons();
		dialogBuy.show();
	}

	/** Called when the owned products changed. */
	public void refreshMenuItems() {
		invalidateOptionsMenu();
	}

	@Override
	protected void onDestroy() {
		if (inAppBilling != null) {
			inAppBilling.destroy();
		}
		super.onDestroy();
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
	 * Back in front: days missed meanwhile use freezes or end the streak, and a screen that shows
	 * another language than the app's comes back in the app's.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StreakManager.getInstance().evaluateExpirationOnResume();
		if (!language.equals(LangManager.getInstance().getCurrentLanguage())) {
			refreshLocale();
		}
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
		if (id == R.id.action_test_plans) {
			startActivityWithAnim(new Intent(this, TestPlanActivity.class));
			return true;
		}
		if (id == R.id.action_settings) {
			startActivityWithAnim(new Intent(this, PreferencesActivity.class));
			return true;
		}
		if (id == R.id.action_support_us) {
			startActivityWithAnim(new Intent(this, SupportUsActivity.class));
			return true;
		}
		if (id == R.id.action_streak) {
			startActivityWithAnim(new Intent(this, StreakActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Offers to report a wrong question: the device's mail app gets a message to
	 * AppLib.COMPANY_EMAIL_ADDRESS naming the question, the one before it and the user's last
	 * answer (null when the question is not answered yet).
	 */
	public void showReportBugDialog(int questionId, int prevQuestionId, String userAnswer) {
		Helper.getAlertDialogBuider(this)
				.setTitle(R.string.t_report_bug)
				.setMessage(R.string.msg_report_bug)
				.setPositiveButton(R.string.b_report_bug_send, (d, w) -> {
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{AppLib.COMPANY_EMAIL_ADDRESS});
					intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.t_report_bug_subject, getString(R.string.app_name)));
					intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.t_report_bug_body, questionId, prevQuestionId,
							userAnswer == null ? "-" : userAnswer));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(this, R.string.msg_report_bug_no_mail_app, Toast.LENGTH_LONG).show();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
