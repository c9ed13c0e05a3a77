package com.zalladex.grammarlib.activity.dialog;

import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog fragments: tells a listener when the dialog closes, sizes the dialog
 * to a share of the screen, and keeps the time of the last click for double-click guards.
 */
public abstract class AbstractDialogFragment extends DialogFragment {

	public interface OnFragmentClosedListener {
		void onClosed();
	}

	protected long mLastClickTime = 0;
	private OnFragmentClosedListener onFragmentClosedListener;

	public void setOnFragmentClosedListener(OnFragmentClosedListener listener) {
		onFragmentClosedListener = listener;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		if (onFragmentClosedListener != null) {
			onFragmentClosedListener.onClosed();
		}
	}

	/**
	 * Sizes the dialog's window to the given shares of the screen's width and height.
	 */
	protected void adjustDialogSize(float widthShare, float heightShare) {
		Window window = getDialog() == null ? null : getDialog().getWindow();
		if (window == null) {
			return;
		}
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		window.setLayout((int) (metrics.widthPixels * widthShare), (int) (metrics.heightPixels * heightShare));
	}
}
