package com.zalladex.grammarlib.activity.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;

/**
 * Asks a yes/no question and tells the listener which answer was given. The question is the
 * Constants.BUNDLE_DIALOG_MESSAGE argument unless a subclass asks its own.
 */
public class DialogYesNo extends AbstractDialogFragment {

	public interface OnButtonClickListener {
		void OnButtonClick(boolean yes);
	}

	private OnButtonClickListener onButtonClickListener;

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		onButtonClickListener = listener;
	}

	protected String getMessage() {
		return getArguments() == null ? "" : getArguments().getString(Constants.BUNDLE_DIALOG_MESSAGE, "");
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(requireContext())
				.setMessage(getMessage())
				.setPositiveButton(R.string.b_yes, (d, w) -> onButtonClick(true))
				.setNegativeButton(R.string.b_no, (d, w) -> onButtonClick(false))
				.create();
	}

	private void onButtonClick(boolean yes) {
		if (onButtonClickListener != null) {
			onButtonClickListener.OnButtonClick(yes);
		}
	}
}
