/*
 * Each constant gathers the drawable and string resource ids of one feature page, and the getters
 * return them unchanged. STREAKS has no short description, and only TEST_PLANS has a second text.
 */
package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;

/**
 * One page of DialogAppInfo: a feature's image and texts. A short description or a second text of
 * 0 means the feature has none.
 */
public enum EnumAppFeature {
	TESTS(R.drawable.app_feature_tests, R.string.app_feature_tests_title, R.string.app_feature_tests_short, R.string.app_feature_tests_text, 0),
	TEST_PLANS(R.drawable.app_feature_test_plans, R.string.app_feature_test_plans_title, R.string.app_feature_test_plans_short, R.string.app_feature_test_plans_text, R.string.app_feature_test_plans_text2),
	STREAKS(R.drawable.app_feature_streaks, R.string.app_feature_streaks_title, 0, R.string.app_feature_streaks_text, 0);

	/**
	 * Every field holds an Android resource id, not the text or image itself, so callers must
	 * resolve it and skip the ones that are 0.
	 */
	private final int image;
	private final int title;
	private final int shortDescription;
	private final int description;
	private final int description2;

	EnumAppFeature(int image, int title, int shortDescription, int description, int description2) {
		this.image = image;
		this.title = title;
		this.shortDescription = shortDescription;
		this.description = description;
		this.description2 = description2;
	}

	public int getImage() {
		return image;
	}

	public int getTitle() {
		return title;
	}

	public int getShortDescription() {
		return shortDescription;
	}

	public int getDescription() {
		return description;
	}

	public int getDescription2() {
		return description2;
	}
}
