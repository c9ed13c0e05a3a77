/*
 * Fills each row_language row's radio button with the item's name and its selected flag, in the
 * condensed typeface.
 */
package com.zalladex.grammarlib.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;

import java.util.List;

/**
 * The language list: one radio row per language, the selected one checked.
 */
public class LanguageSelectionAdapter extends ArrayAdapter<LanguageItem> {

	public LanguageSelectionAdapter(Context context, List<LanguageItem> items) {
		super(context, R.layout.row_language, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is given, so text and checked state are both set again
		// below; otherwise the row would keep the previous item's check.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(R.layout.row_language, parent, false);
		LanguageItem item = getItem(position);
		RadioButton radio = row.findViewById(R.id.RadioLanguage);
		radio.setTypeface(AppLib.typefaceCondensedRegular);
		radio.setText(item.name);
		radio.setChecked(item.selected);
		return row;
	}
}
