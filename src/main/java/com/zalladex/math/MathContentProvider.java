package com.zalladex.math;

import com.zalladex.grammarlib.config.contentprovider.MyContentProvider;

/**
 * What the math app gives the library: the other apps sold in its bundle.
 */
public class MathContentProvider extends MyContentProvider {

	@Override
	public String[] getBundledProducts() {
		return new String[] {"physics_full", "grammar_enf_full"};
	}
}
