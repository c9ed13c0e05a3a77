package com.zalladex.grammarlib.config.enums;

import java.util.Arrays;
import java.util.List;

/**
 * The app-info pages (first run, what's new) that DialogAppInfo pages through.
 */
public enum EnumAppInfo {
	MATH_FRW(EnumAppFeature.TESTS, EnumAppFeature.TEST_PLANS, EnumAppFeature.STREAKS);

	private final List<EnumAppFeature> features;

	EnumAppInfo(EnumAppFeature... features) {
		this.features = Arrays.asList(features);
	}

	public List<EnumAppFeature> getFeatures() {
		return features;
	}
}
