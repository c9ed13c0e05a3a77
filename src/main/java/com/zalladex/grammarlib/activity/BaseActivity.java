package com.zalladex.grammarlib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.supportus.SupportUsActivity;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.ProdManager;
import com.zalladex.grammarlib.inapp.InAppBilling;
import com.zalladex.grammarlib.inapp.InAppBillingGoogle2;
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
		if (id == R.id.action_support_us) {
			startActivityWithAnim(new Intent(this, SupportUsActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
