/*
 * Inflates its own layout, fills the title and an optional image from the arguments, and on either
 * button reports the answer and then closes.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;

/**
 * Asks a yes/no question: the title from Constants.BUNDLE_DIALOG_YES_NO_TITLE, an image from
 * "dialog_yes_no_image" (a drawable id, 0 = none). The listener hears true for yes, false for
 * no.
 */
public class DialogYesNo2 extends AbstractDialogFragment {

    /**
     * Argument key for a drawable resource id; 0 or a missing key shows no image.
     */
    public static final String BUNDLE_DIALOG_YES_NO_IMAGE = "dialog_yes_no_image";

    public interface OnButtonClickListener {
        void onButtonClick(boolean ok);
    }

    private OnButtonClickListener onButtonClickListener;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_yes_no2, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Missing arguments act as an empty bundle, which leaves no title text and no image.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ((TextView) view.findViewById(R.id.TextViewTitle)).setText(args.getString(Constants.BUNDLE_DIALOG_YES_NO_TITLE));
        int image = args.getInt(BUNDLE_DIALOG_YES_NO_IMAGE, 0);
        if (image != 0) {
            ImageView imageView = view.findViewById(R.id.ImageViewDialog);
            // The view is set visible only after its image is set, and only for a non-zero id.
            imageView.setImageResource(image);
            imageView.setVisibility(View.VISIBLE);
        }

        view.findViewById(R.id.ButtonYes).setOnClickListener(v -> answer(true));
        view.findViewById(R.id.ButtonNo).setOnClickListener(v -> answer(false));
        return view;
    }

    /**
     * Reports before dismissing, so the listener runs while the fragment is still attached. The
     * back key or an outside tap reaches neither button and reports nothing.
     */
    private void answer(boolean ok) {
        if (onButtonClickListener != null) onButtonClickListener.onButtonClick(ok);
        dismiss();
    }
}
