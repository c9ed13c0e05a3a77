package com.zalladex.grammarlib.config.enums;

/**
 * Screen-size classes, in the order of the values that R.integer.enum_screen_size takes per
 * size qualifier. Each names the asset HTML page that questions and learn pages are shown in.
 */
public enum EnumScreenSize {
	PHONE("html/content.html"),
	TABLET("html/content.html");

	private final String htmlFile;

	EnumScreenSize(String htmlFile) {
		this.htmlFile = htmlFile;
	}

	public String getHTMLFile() {
		return htmlFile;
	}
}
