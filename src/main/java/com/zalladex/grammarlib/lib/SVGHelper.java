package com.zalladex.grammarlib.lib;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fits attachment SVGs to the question page and recolours them for dark mode.
 */
public class SVGHelper {

	private static final Pattern SVG_TAG = Pattern.compile("<svg\\b[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern SIZE_ATTR = Pattern.compile("\\s(width|height)\\s*=\\s*[\"']([0-9.]+)(px)?[\"']", Pattern.CASE_INSENSITIVE);
	private static final Pattern DARK_COLOR = Pattern.compile("(?i)(stroke|fill|color)(\\s*[=:]\\s*[\"']?)(#000000|#000|black)\\b");

	/**
	 * The SVG scaled to the page's width (keeping its proportions) instead of its fixed size.
	 */
	public static String resizeSVG4Test(String svg) {
		if (svg == null) return "";
		Matcher tag = SVG_TAG.matcher(svg);
		if (!tag.find()) return svg;
		String open = tag.group();
		String width = null, height = null;
		Matcher size = SIZE_ATTR.matcher(open);
		while (size.find()) {
			if (size.group(1).equalsIgnoreCase("width")) width = size.group(2);
			else height = size.group(2);
		}
		String resized = SIZE_ATTR.matcher(open).replaceAll("");
		String attrs = " width=\"100%\" style=\"max-height:40vh\"";
		if (!open.toLowerCase().contains("viewbox") && width != null && height != null) {
			attrs += " viewBox=\"0 0 " + width + " " + height + "\"";
		}
		resized = resized.substring(0, 4) + attrs + resized.substring(4);
		return svg.substring(0, tag.start()) + resized + svg.substring(tag.end());
	}

	/**
	 * Black strokes, fills and colours turned white, for a dark page.
	 */
	public static String darkenize(String html) {
		return DARK_COLOR.matcher(html).replaceAll("$1$2#FFFFFF");
	}
}
