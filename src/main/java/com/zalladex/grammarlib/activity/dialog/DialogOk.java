/*
 * Fills the title, text and an optional checkbox from the arguments. OK reports true and closes. A
 * cancel, such as the back key or a tap outside, reports false through onCancel. Callers read
 * isCheckboxChecked() to learn the box's state.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;

/**
 * A message with a title and one OK button, and optionally a checkbox (shown when the arguments
 * hold its text). The listener hears ok = true when OK is pressed and ok = false when the dialog
 * is cancelled.
 */
public class DialogOk extends AbstractDialogFragment {

	public interface OnButtonClickListener {
		void OnButtonClick(boolean ok);
	}

	/**
	 * Kept only in this field and not in the arguments, so after the fragment is recreated it is
	 * null until it is set again, and answers reach no one.
	 */
	private OnButtonClickListener onButtonClickListener;
	private CheckBox checkBox;

	public DialogOk() {
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		onButtonClickListener = listener;
	}

	public boolean isCheckboxChecked() {
		// False before the view exists, and false unless the box is both shown and checked; it is
		// set visible only when checkbox text was passed.
		return checkBox != null && checkBox.getVisibility() == View.VISIBLE && checkBox.isChecked();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_ok, container, false);
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Missing arguments act as an empty bundle: title and text come out null and no checkbox
		// is set up.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();

		TextView tTitle = view.findViewById(R.id.TextViewDialogTitle);
		tTitle.setTypeface(AppLib.typefaceBold);
		tTitle.setText(args.getString(Constants.BUNDLE_DIALOG_OK_TITLE));
		TextView tText = view.findViewById(R.id.TextViewDialogText);
		tText.setTypeface(AppLib.typefaceNormal);
		tText.setText(args.getString(Constants.BUNDLE_DIALOG_OK_TEXT));

		checkBox = view.findViewById(R.id.CheckBoxDialog);
		String checkboxText = args.getString(Constants.BUNDLE_DIALOG_OK_CHECKBOX_TEXT);
		if (checkboxText != null) {
			checkBox.setText(checkboxText);
			// The checked flag is read only when checkbox text is present; if the key is absent,
			// getBoolean gives false.
			checkBox.setChecked(args.getBoolean(Constants.BUNDLE_DIALOG_OK_CHECKBOX_CHECKED));
			checkBox.setVisibility(View.VISIBLE);
		}

		Button bOk = view.findViewById(R.id.ButtonDialogOk);
		bOk.setTypeface(AppLib.typefaceBold);
		bOk.setOnClickListener(v -> {
			// Reports before closing. dismiss() does not go through onCancel, so one OK press is
			// reported exactly once.
			if (onButtonClickListener != null) onButtonClickListener.OnButtonClick(true);
			dismiss();
		});
		return view;
	}

	@Override
	public void onCancel(android.content.DialogInterface dialog) {
		super.onCancel(dialog);
		// Runs after the base handling for a cancel; the OK path never reaches here.
		if (onButtonClickListener != null) onButtonClickListener.OnButtonClick(false);
	}
}
