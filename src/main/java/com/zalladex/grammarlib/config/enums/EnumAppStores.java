package com.zalladex.grammarlib.config.enums;

/**
 * The app stores an app build is published in.
 */
public enum EnumAppStores {
	GOOGLE_PLAY, AMAZON, HUW
}
