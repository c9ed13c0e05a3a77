package com.zalladex.grammarlib.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.lib.WebViewGuard;

/**
 * Base of the app's screens: the action bar, the options menu, settings access and the screen
 * transitions.
 */
public class BaseActivity extends AppCompatActivity {
	private PrefManager prefManager;
	private boolean webViewUnavailable = false;

	protected void init() {
		prefManager = PrefManager.getInstance();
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
