package com.zalladex.grammarlib.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Small static helpers for units, colours, HTML text, dialogs and dates.
 */
public class Helper {

	public static int dpToPx(int dp) {
		return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
	}

	public static int pxToDp(int px) {
		return Math.round(px / Resources.getSystem().getDisplayMetrics().density);
	}

	public static int getColor(Context context, int colorRes) {
		return ContextCompat.getColor(context, colorRes);
	}

	public static Spanned fromHtml(String html) {
		return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
	}

	public static AlertDialog.Builder getAlertDialogBuider(Activity activity) {
		return new AlertDialog.Builder(activity);
	}

	public static void setBackground(Drawable background, View view) {
		view.setBackground(background);
	}

	/**
	 * A duration as m:ss (h:mm:ss from an hour on), with the given text after it.
	 */
	public static String getTimeDurationAsString(long ms, String suffix) {
		long s = ms / 1000;
		String time = s >= 3600
				? String.format(Locale.ROOT, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
				: String.format(Locale.ROOT, "%d:%02d", s / 60, s % 60);
		return time + suffix;
	}

	public static Date getTodayDateWithoutTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * 0 when the time falls on today, negative for an earlier day, positive for a later one.
	 */
	public static int isDateToday(long timeMillis) {
		long today = getTodayDateWithoutTime().getTime();
		if (timeMillis < today) {
			return -1;
		}
		return timeMillis < today + DateUtils.DAY_IN_MILLIS ? 0 : 1;
	}
}
