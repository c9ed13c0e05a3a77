/*
 * Builds its keypad in code and keeps three values: a running total in accumulator, the operator
 * still waiting for its right operand in pendingOp, and the number being keyed in entry. Each
 * operator key folds entry into the total using the previous operator, so 2 + 3 × 4 = gives 20,
 * not 14.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.lib.Helper;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * A plain calculator: digits, the four operations worked out in the order they are keyed, "=" and
 * "C" to clear.
 */
public class DialogCalc extends AbstractDialogFragment {

	/**
	 * Keypad rows in screen order; the last row has one key, which takes the full width. The
	 * operator keys are ÷, × and the minus sign −, and onKey and apply compare against these same
	 * characters.
	 */
	private static final String[][] KEYS = {
			{"7", "8", "9", "÷"},
			{"4", "5", "6", "×"},
			{"1", "2", "3", "−"},
			{"C", "0", ".", "+"},
			{"="}};
	/**
	 * Counts keyed digits only, not the point; results shown after an operator are not held to it.
	 */
	private static final int MAX_DIGITS = 15;

	private TextView tvDisplay;
	private BigDecimal accumulator;
	private String pendingOp;
	private String entry = "0";
	/**
	 * False while entry shows the starting 0 or a result, so the next digit replaces it instead of
	 * being appended.
	 */
	private boolean entryTyped = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(requireContext());
		root.setOrientation(LinearLayout.VERTICAL);
		int pad = Helper.dpToPx(8);
		root.setPadding(pad, pad, pad, pad);
		tvDisplay = new TextView(requireContext());
		tvDisplay.setGravity(Gravity.END);
		tvDisplay.setTextSize(32);
		tvDisplay.setText(entry);
		root.addView(tvDisplay);
		for (String[] row : KEYS) {
			LinearLayout line = new LinearLayout(requireContext());
			for (String key : row) {
				Button button = new Button(requireContext());
				button.setText(key);
				button.setTextSize(22);
				button.setOnClickListener(v -> onKey(key));
				// Width 0 with weight 1 splits each row evenly among its keys.
				line.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			root.addView(line);
		}
		return root;
	}

	private void onKey(String key) {
		if (key.equals("C")) {
			accumulator = null;
			pendingOp = null;
			setEntry("0", false);
		} else if (key.equals(".")) {
			// After a result or a clear, a point starts a fresh "0."; a second point in one number
			// is ignored.
			if (!entryTyped) setEntry("0.", true);
			else if (!entry.contains(".")) setEntry(entry + ".", true);
		} else if (Character.isDigit(key.charAt(0))) {
			// A lone 0 is replaced rather than followed, so keying 0 then 7 shows 7.
			if (!entryTyped || entry.equals("0")) setEntry(key, true);
			else if (entry.replace(".", "").length() < MAX_DIGITS) setEntry(entry + key, true);
		} else {
			// Folds the entry only if it was keyed since the last operator, or when there is no
			// total yet. Pressing two operators in a row therefore just swaps the pending one.
			if (entryTyped || accumulator == null) {
				BigDecimal value = new BigDecimal(entry);
				accumulator = accumulator == null || pendingOp == null ? value : apply(accumulator, pendingOp, value);
			}
			if (accumulator == null) {
				// division by zero: start again
				pendingOp = null;
				tvDisplay.setText(R.string.t_calc_error);
				entry = "0";
				entryTyped = false;
				return;
			}
			pendingOp = key.equals("=") ? null : key;
			// stripTrailingZeros with toPlainString shows 1.50 as 1.5 and 100 as 100 rather than
			// 1E+2.
			setEntry(accumulator.stripTrailingZeros().toPlainString(), false);
			// The shown result becomes the next start: the following operator finds no total and
			// reads the value back from entry.
			if (key.equals("=")) accumulator = null;
		}
	}

	private void setEntry(String text, boolean typed) {
		entry = text;
		entryTyped = typed;
		tvDisplay.setText(text);
	}

	/**
	 * Null when dividing by zero.
	 */
	private static BigDecimal apply(BigDecimal a, String op, BigDecimal b) {
		switch (op) {
			case "+": return a.add(b, MathContext.DECIMAL64);
			case "−": return a.subtract(b, MathContext.DECIMAL64);
			case "×": return a.multiply(b, MathContext.DECIMAL64);
			// Only ÷ reaches the default case. DECIMAL64 keeps 16 significant digits, so 1 ÷ 3
			// gives 0.3333333333333333 instead of throwing on a non-terminating result.
			default: return b.signum() == 0 ? null : a.divide(b, MathContext.DECIMAL64);
		}
	}
}
