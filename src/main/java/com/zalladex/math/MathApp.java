package com.zalladex.math;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.config.AppInfoManager;
import com.zalladex.grammarlib.config.enums.EnumAppInfo;
import com.zalladex.grammarlib.config.enums.EnumApps;
import com.zalladex.grammarlib.db.DatabaseHelper;

/**
 * The math app: the library's Application, configured for this app before the library starts.
 */
public class MathApp extends AppLib {

	@Override
	public void onCreate() {
		AppLib.APP_ID = EnumApps.MATH;
		AppLib.APP_INFO.put(AppInfoManager.KEY_FRW, EnumAppInfo.MATH_FRW);
		AppLib.setContentProvider(new MathContentProvider());
		super.onCreate();
		AppLib.setDBInstance(new DatabaseHelper(this));
	}
}
