package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;

/**
 * The learning apps built on this library, with the languages each one's content comes in.
 */
public enum EnumApps {
	MATH(new String[] {"en", "de"}, R.drawable.ic_app_math),
	PHYSICS(new String[] {"en"}, R.drawable.ic_app_math),
	GRAMMAR_ENF(new String[] {"en"}, R.drawable.ic_app_math),
	PARENT_CONNECT(new String[] {"en"}, R.drawable.ic_app_math);

	private final String[] supportedLanguages;
	private final int iconResource;

	EnumApps(String[] supportedLanguages, int iconResource) {
		this.supportedLanguages = supportedLanguages;
		this.iconResource = iconResource;
	}

	public String[] getSupportedLanguages() {
		return supportedLanguages;
	}

	public int getIconResource() {
		return iconResource;
	}
}
