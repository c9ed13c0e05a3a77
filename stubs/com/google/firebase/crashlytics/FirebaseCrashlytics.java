// Stand-in for Firebase Crashlytics, which needs a Firebase project's keys that this project does
// not have. It logs what it is given.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
	private static final String TAG = "Crashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void recordException(Throwable t) {
		Log.w(TAG, "recordException", t);
	}

	public void setCustomKey(String key, String value) {
		Log.i(TAG, key + "=" + value);
	}

	public void log(String message) {
		Log.i(TAG, message);
	}
}
