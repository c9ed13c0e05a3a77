package com.zalladex.grammarlib.activity.dialog;

import com.zalladex.grammarlib.R;

/**
 * Asks whether to quit the running test; yes quits.
 */
public class DialogExitTest extends DialogYesNo {

	@Override
	protected String getMessage() {
		return getString(R.string.dialog_quit_test_txt);
	}
}
