package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;

/**
 * The kinds of promotion, with the title and the description a promo of the kind shows when it
 * brings none of its own.
 */
public enum EnumPromo {
	DISCOUNT(R.string.t_promo_title, R.string.t_promo_desc_discount),
	XMAS(R.string.t_promo_title_xmas, R.string.t_promo_desc_xmas),
	LIFETIME_FOR_YEAR(R.string.t_promo_title_lifetime, R.string.t_promo_desc_1y4life);

	private final int title;
	private final int defaultDescription;

	EnumPromo(int title, int defaultDescription) {
		this.title = title;
		this.defaultDescription = defaultDescription;
	}

	public int getTitle() {
		return title;
	}

	public int getDefaultDescription() {
		return defaultDescription;
	}
}
