package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources are those of the given language, e.g. for texts built outside a
 * screen (notifications) in the app's language rather than the device's.
 */
public class MyContextWrapper extends ContextWrapper {

	public MyContextWrapper(Context base) {
		super(base);
	}

	public static ContextWrapper wrap(Context context, Locale locale) {
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(locale);
		return new MyContextWrapper(context.createConfigurationContext(configuration));
	}
}
