/*
 * Html.fromHtml calls handleTag for each opening and closing strike tag. An opening tag leaves an
 * empty marker span at the end of the text so far, and the closing tag swaps the latest marker for
 * a strikethrough covering the text written since.
 */
package com.zalladex.grammarlib.lib;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Draws &lt;strike&gt; text struck through where Html.fromHtml does not (before Android 7).
 */
public class MyHtmlTagHandler implements Html.TagHandler {

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if (!tag.equalsIgnoreCase("strike")) {
			return;
		}
		if (opening) {
			output.setSpan(new StrikethroughSpan(), output.length(), output.length(), Spannable.SPAN_MARK_MARK);
			return;
		}
		StrikethroughSpan[] spans = output.getSpans(0, output.length(), StrikethroughSpan.class);
		for (int i = spans.length - 1; i >= 0; i--) {
			if (output.getSpanFlags(spans[i]) == Spannable.SPAN_MARK_MARK) {
				int start = output.getSpanStart(spans[i]);
				output.removeSpan(spans[i]);
				// An empty struck range gets no span; the marker is still removed.
				if (start != output.length()) {
					output.setSpan(new StrikethroughSpan(), start, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return;
			}
		}
	}
}
