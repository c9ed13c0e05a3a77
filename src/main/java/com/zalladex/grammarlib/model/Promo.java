package com.zalladex.grammarlib.model;

import com.zalladex.grammarlib.config.enums.EnumPromo;

/**
 * A promotion: its name and description, and the promo SKUs of the plans it discounts
 * (1 month, 3 months, 1 year, lifetime and the two bundles); an empty or missing code means no
 * promo for that plan.
 */
public class Promo {
	private EnumPromo promoEnum;
	private String name;
	private String desc;
	private String descrCode;
	private String pcode1m;
	private String pcode3m;
	private String pcode1y;
	private String pcode;
	private String pcodeMulti;
	private String pcodeMulti2;

	public EnumPromo getPromoEnum() {
		return promoEnum;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getDescrCode() {
		return descrCode;
	}

	public String getPcode1m() {
		return pcode1m;
	}

	public String getPcode3m() {
		return pcode3m;
	}

	public String getPcode1y() {
		return pcode1y;
	}

	public String getPcode() {
		return pcode;
	}

	public String getPcodeMulti() {
		return pcodeMulti;
	}

	public String getPcodeMulti2() {
		return pcodeMulti2;
	}
}
