package com.zalladex.grammarlib.lib;

import android.content.Context;
import android.webkit.WebView;

import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.model.Attachment;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTML text for the asset page (html/content.html) and the scripts that change the loaded page.
 */
public class HTMLHelper {

	/**
	 * An attachment placed in HTML text: [svg:ID], ID being the attachment's id.
	 */
	private static final Pattern SVG_PLACEHOLDER = Pattern.compile("\\[svg:(\\d+)\\]");
	private static final Pattern JQMATH_BLOCK = Pattern.compile("\\$\\$(.+?)\\$\\$", Pattern.DOTALL);

	/**
	 * The whole asset as UTF-8 text; null when it cannot be read.
	 */
	public static String loadFromAsset(Context context, String assetPath) {
		try (InputStream in = context.getAssets().open(assetPath)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Replaces the content of the page's element with that id.
	 */
	public static void jsReplace(WebView webView, String elementId, String html) {
		webView.evaluateJavascript("(function(){var e=document.getElementById(" + JSONObject.quote(elementId)
				+ ");if(e)e.innerHTML=" + JSONObject.quote(html) + ";})()", null);
	}

	/**
	 * Typesets the jqMath formulas ($...$) of the page's content again.
	 */
	public static void jsJQMathReload(WebView webView) {
		webView.evaluateJavascript("if(window.M&&M.parseMath)M.parseMath(document.getElementById('content')||document.body);", null);
	}

	/**
	 * Puts each [svg:ID] attachment's SVG in its place; an unknown id leaves nothing.
	 */
	public static String injectSVG(String html) {
		if (html == null) return "";
		Matcher m = SVG_PLACEHOLDER.matcher(html);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			Attachment attachment = ContentLoader.getAttachementById(Integer.parseInt(m.group(1)));
			String svg = attachment == null ? "" : "<div class='svg'>" + attachment.getAttachment() + "</div>";
			m.appendReplacement(out, Matcher.quoteReplacement(svg));
		}
		m.appendTail(out);
		return out.toString();
	}

	/**
	 * Puts each display formula ($$...$$) in a block of its own that scrolls sideways when wide.
	 */
	public static String wrapJQMathBlock(String html) {
		if (html == null) return "";
		return JQMATH_BLOCK.matcher(html).replaceAll("<div class=\"jqmath-block\">\\$\\$$1\\$\\$</div>");
	}

	public static String stripNewLines(String html) {
		return html.replaceAll("\\r?\\n", " ");
	}
}
