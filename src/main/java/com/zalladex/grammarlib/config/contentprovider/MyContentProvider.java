package com.zalladex.grammarlib.config.contentprovider;

/**
 * What the app that is built on this library provides to it, handed over through
 * AppLib.setContentProvider.
 */
public abstract class MyContentProvider {
	/**
	 * The SKUs of the other apps that are sold bundled with this one.
	 */
	public abstract String[] getBundledProducts();
}
