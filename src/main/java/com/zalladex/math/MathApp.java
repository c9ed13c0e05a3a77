package com.zalladex.math;

import androidx.work.Configuration;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.AppInfoManager;
import com.zalladex.grammarlib.config.enums.EnumAppInfo;
import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.grammarlib.config.streak.NotificationHelper;
import com.zalladex.grammarlib.db.DatabaseHelper;

/**
 * The math app: the library's Application, configured for this app before the library starts.
 */
public class MathApp extends AppLib implements Configuration.Provider {

	@Override
	public void onCreate() {
		AppLib.APP_ID = EnumApps.MATH;
		AppLib.APP_INFO.put(AppInfoManager.KEY_FRW, EnumAppInfo.MATH_FRW);
		AppLib.setContentProvider(new MathContentProvider());
		super.onCreate();
		AppLib.setDBInstance(new DatabaseHelper(this));
		NotificationHelper.createChannels(this);
	}

	/**
	 * WorkManager (the streak reminders) starts on its first use with this configuration where
	 * the startup provider has not started it.
	 */
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}
}
