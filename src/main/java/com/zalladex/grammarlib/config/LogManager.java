package com.zalladex.grammarlib.config;

import android.util.Log;

import com.zalladex.grammarlib.AppLib;

/**
 * Writes the app's messages and caught exceptions to the Android log under AppLib.TAG.
 */
public class LogManager {

    private static LogManager instance;

    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    public void log(String message) {
        Log.d(AppLib.TAG, message);
    }

    public void logException(Exception exception) {
        Log.e(AppLib.TAG, exception.getMessage(), exception);
    }
}
