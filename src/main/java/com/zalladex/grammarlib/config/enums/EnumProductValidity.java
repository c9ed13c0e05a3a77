package com.zalladex.grammarlib.config.enums;

import com.zalladex.grammarlib.R;

/**
 * How long a bought plan lasts. A SKU names it in its last part, e.g. "math_full_1y".
 */
public enum EnumProductValidity {
	VALIDITY_1_MONTH("1m", R.string.t_validity_1m),
	VALIDITY_3_MONTHS("3m", R.string.t_validity_3m),
	VALIDITY_1_YEAR("1y", R.string.t_validity_1y),
	VALIDITY_LIFETIME("lifetime", R.string.t_validity_lifetime);

	private final String skuCode;
	private final int title;

	EnumProductValidity(String skuCode, int title) {
		this.skuCode = skuCode;
		this.title = title;
	}

	public String getSkuCode() {
		return skuCode;
	}

	public int getTitle() {
		return title;
	}
}
