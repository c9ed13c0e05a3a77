/*
 * ArrayAdapter that fills one row per MyApp with its name, description, language flags and icon,
 * plus a store link kept as a tag and, when present, an iOS App Store button. getView reuses
 * recycled rows, so it resets each view it touches for the new item. The static buildAppLngFlags
 * places flag images in a RelativeLayout as a grid of four per row, positioned by generated view
 * ids.
 */
package com.zalladex.grammarlib.activity.apps;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.AppStoreManager;
import com.zalladex.grammarlib.config.enums.EnumAppStores;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.MyApp;

import java.util.List;

public class AppsAdapter extends ArrayAdapter<MyApp> {

	Context context;
	int resource;
	String response;

	public AppsAdapter(Context context, int resource, List<MyApp> values) {
		super(context, resource, values);
		this.resource = resource;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyApp current = getItem(position);
		LinearLayout userView;
		
		// A new row wraps the inflated layout in a LinearLayout, while a recycled row is cast back
		// to one, so convertView must come from this adapter.
		if (convertView == null) {
			userView = new LinearLayout(getContext());
			LayoutInflater inflater;
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(resource, userView, true);
		} else {
			userView = (LinearLayout) convertView;
		}
		
		final TextView textViewName = userView.findViewById(R.id.TextViewAppName);
		textViewName.setTypeface(AppLib.typefaceBold);
		textViewName.setText(current.getName());
		
		final TextView textViewDesc = userView.findViewById(R.id.TextViewAppDesc);
		textViewDesc.setTypeface(AppLib.typefaceNormal);
		textViewDesc.setText(current.getDescription());
		
		final RelativeLayout conAppLngFlags = userView.findViewById(R.id.ContAppLngFlags);
		// Splits on runs of spaces and commas, so "EN, de FR" gives EN, de and FR;
		// buildAppLngFlags then lowercases each code.
		String []lngs = current.getLanguages().split("[\\s,]+");
		// A recycled row still holds the flags of the app it showed before.
		conAppLngFlags.removeAllViews();
		buildAppLngFlags(context, conAppLngFlags, lngs, Helper.dpToPx(14));

		int resId = AppLib.getContext().getResources().getIdentifier(current.getIcon(), "drawable", AppLib.getContext().getPackageName());
		ImageView imgViewAppIcon = userView.findViewById(R.id.ImageViewAppIcon);
		imgViewAppIcon.setImageResource(resId);

		// Only the tag is set here: getLinkHuw when APP_STORE is HUW, otherwise getLink. This
		// method attaches no click listener to this button.
		final ImageView imgLink = userView.findViewById(R.id.ButtonAppLink);
		if (AppLib.APP_STORE == EnumAppStores.HUW) {
			imgLink.setImageResource(R.drawable.google_play);
			imgLink.setTag(current.getLinkHuw());
		} else {
			imgLink.setTag(current.getLink());
		}

		final ImageView imgLinkIos = userView.findViewById(R.id.ButtonAppLinkIos);
		// A null or blank link hides the button and clears its listener, so a recycled row cannot
		// keep the previous app's link.
		if (current.getLinkiOS() != null && !current.getLinkiOS().trim().isEmpty()) {
			String linkIos = current.getLinkiOS();
			imgLinkIos.setVisibility(View.VISIBLE);
			imgLinkIos.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppStoreManager.openIosAppStore(context, linkIos);
				}
			});
		} else {
			imgLinkIos.setVisibility(View.GONE);
			imgLinkIos.setOnClickListener(null);
		}
		
		return userView;
	}
	
	/**
	 * Flag i gets id 1000 + i and refers to the previous flag as 999 + i. For example, index 4
	 * starts a new row: belowId becomes 1003 and no RIGHT_OF rule is added. Index 5 then sits
	 * right of 1004 and below 1003. Codes with no flag_ drawable are skipped, but ids stay tied to
	 * positions in lngs.
	 */
	public static void buildAppLngFlags(Context context, RelativeLayout conAppLngFlags, String []lngs, int wh) {
		// Flag view ids start at idOffset1; idOffset2 gives the id of the previous flag
		int idOffset1 = 1000;
		int idOffset2 = 999;
		
		int flagId = 0;
		int belowId = 0;
		ImageView imgView = null;
		for (int i = 0; i < lngs.length; i++) {
			flagId = i + idOffset1;
			String flagResourceName = "flag_" + lngs[i].toLowerCase();
			int resId = context.getResources().getIdentifier(flagResourceName, "drawable", context.getPackageName());

			if (resId == 0) {
				continue;
			}
		
			RelativeLayout.LayoutParams lpImgView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (i > 0 && i % 4 == 0) {		// 4 icons per row
				belowId = i + idOffset2;
			} else if (i > 0) {
				lpImgView.addRule(RelativeLayout.RIGHT_OF, i + idOffset2);
			}

			if (belowId > 0) {
				lpImgView.addRule(RelativeLayout.BELOW, belowId);
			}

			Drawable flagDraw = context.getResources().getDrawable(resId);
			imgView = new ImageView(context);
			imgView.setImageDrawable(flagDraw);
			imgView.setLayoutParams(lpImgView);
			imgView.setId(flagId);
			
			conAppLngFlags.addView(imgView);
			// The size is set in pixels on the params after addView; getView passes dpToPx(14).
			imgView.getLayoutParams().width = wh;
			imgView.getLayoutParams().height = wh;
		}
	}
}
