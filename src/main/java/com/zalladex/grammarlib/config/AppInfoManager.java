package com.zalladex.grammarlib.config;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.activity.dialog.DialogAppInfo;
import com.zalladex.grammarlib.config.enums.EnumAppInfo;

/**
 * Which of the app's info pages (AppLib.APP_INFO) is the first-run one, and opening it on the
 * app's first start.
 */
public class AppInfoManager {
	/**
	 * Key of the app's first-run pages in AppLib.APP_INFO.
	 */
	public static final String KEY_FRW = "frw";
	public static final String TAG_DIALOG_APP_INFO = "tag_dialog_app_info";

	private static AppInfoManager instance;

	public static synchronized AppInfoManager getInstance() {
		if (instance == null) {
			instance = new AppInfoManager();
		}
		return instance;
	}

	public boolean isFRWDialog(EnumAppInfo enumAppInfo) {
		return enumAppInfo != null && enumAppInfo == AppLib.APP_INFO.get(KEY_FRW);
	}

	/**
	 * Opens the first-run pages unless they were opened before. They count as shown once opened, so
	 * a screen that is recreated (e.g. after a language change) does not open them a second time.
	 */
	public void showFRWDialogOnce(FragmentActivity activity) {
		EnumAppInfo frw = AppLib.APP_INFO.get(KEY_FRW);
		PrefManager prefManager = PrefManager.getInstance();
		if (frw == null || prefManager.isFRWShown()) {
			return;
		}
		prefManager.setFRWShown(true);
		Bundle args = new Bundle();
		args.putSerializable(Constants.BUNDLE_ENUM_APP_INFO, frw);
		DialogAppInfo dialog = new DialogAppInfo();
		dialog.setArguments(args);
		dialog.show(activity.getSupportFragmentManager(), TAG_DIALOG_APP_INFO);
	}
}
