package com.zalladex.grammarlib.activity.main;

/**
 * A row of the language list: the language code, its name in that language, and whether it is
 * the chosen one.
 */
public class LanguageItem {
	public String id;
	public String name;
	public boolean selected;

	public LanguageItem(String id, String name, boolean selected) {
		this.id = id;
		this.name = name;
		this.selected = selected;
	}
}
