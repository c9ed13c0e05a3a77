/*
 * Wraps the subclass's message in an AlertDialog with Yes and No buttons. Each button passes its
 * answer to the listener, if one is set, and the AlertDialog closes itself after the click.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.zalladex.grammarlib.R;

/**
 * Asks a yes/no question (the subclass's getMessage()) and tells the listener which answer was
 * given.
 */
public abstract class DialogYesNo extends AbstractDialogFragment {

	public interface OnButtonClickListener {
		void OnButtonClick(boolean yes);
	}

	private OnButtonClickListener onButtonClickListener;

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		onButtonClickListener = listener;
	}

	/**
	 * Called while the dialog is built, when the fragment is attached, so getString can be used
	 * there.
	 */
	protected abstract String getMessage();

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(requireContext())
				.setMessage(getMessage())
				.setPositiveButton(R.string.b_yes, (d, w) -> onButtonClick(true))
				.setNegativeButton(R.string.b_no, (d, w) -> onButtonClick(false))
				.create();
	}

	/**
	 * With no listener, an answer only closes the dialog. The back key or an outside tap calls
	 * neither button, so nothing is reported.
	 */
	private void onButtonClick(boolean yes) {
		if (onButtonClickListener != null) {
			onButtonClickListener.OnButtonClick(yes);
		}
	}
}
