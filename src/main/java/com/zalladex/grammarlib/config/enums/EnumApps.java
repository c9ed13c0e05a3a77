package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;

/**
 * The learning apps built on this library, with the languages each one's content comes in.
 */
public enum EnumApps {
	MATH(new String[] {"en", "de"}, R.drawable.ic_app_math, "math", R.string.app_name_math, R.string.app_desc_math),
	PHYSICS(new String[] {"en"}, R.drawable.ic_app_physics, "physics", R.string.app_name_physics, R.string.app_desc_physics),
	GRAMMAR_ENF(new String[] {"en"}, R.drawable.ic_app_grammar_enf, "grammar_enf", R.string.app_name_grammar_enf, R.string.app_desc_grammar_enf),
	PARENT_CONNECT(new String[] {"en"}, R.drawable.ic_app_math, "parent_connect", R.string.app_name_parent_connect, 0);

	private final String[] supportedLanguages;
	private final int iconResource;
	private final String shortCode;
	private final int appName;
	private final int description;

	EnumApps(String[] supportedLanguages, int iconResource, String shortCode, int appName, int description) {
		this.supportedLanguages = supportedLanguages;
		this.iconResource = iconResource;
		this.shortCode = shortCode;
		this.appName = appName;
		this.description = description;
	}

	/** The app of this ordinal, or null when there is none. */
	public static EnumApps byOrdinal(int ordinal) {
		return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : null;
	}

	/** The ordinal of the app whose short code the SKU is or starts with (and "_"), or -1. */
	public static int getIndexFromShortCode(String skuOrShortCode) {
		for (EnumApps app : values()) {
			if (app.shortCode.equals(skuOrShortCode) || skuOrShortCode.startsWith(app.shortCode + "_")) {
				return app.ordinal();
			}
		}
		return -1;
	}

	public String[] getSupportedLanguages() {
		return supportedLanguages;
	}

	public int getIconResource() {
		return iconResource;
	}

	public int getAppName() {
		return appName;
	}

	/** String resource of the app's one-line description, 0 for none. */
	public int getDescription() {
		return description;
	}
}
