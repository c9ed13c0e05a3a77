/*
 * A plain Dialog asking whether to play a rewarded video. The play image reports true and the No
 * button reports false to the listener, then the dialog closes. Either tap first saves the opt-out
 * preference if the checkbox is ticked.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PrefManager;

public class DialogRewardedVideo extends Dialog implements View.OnClickListener {

    /**
     * Callback for the user's choice: play is true for the play image and false for No.
     */
    public interface OnButtonClickListener {
        void OnButtonClick(boolean play);
    }

    protected OnButtonClickListener listener;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    private CheckBox chckShowDialogAgain;

    public DialogRewardedVideo(Context context) {
        super(context, R.style.MyDialog);

        setContentView(R.layout.dialog_rewarded_video);
        buildView(context);
    }

    protected void buildView(Context context) {

        TextView tRewardedVideoTitle = findViewById(R.id.TextRewardedVideoTitle);
        tRewardedVideoTitle.setTypeface(AppLib.typefaceNormal);

        TextView tRewardedVideoDesc = findViewById(R.id.TextRewardedVideoDesc);
        tRewardedVideoDesc.setTypeface(AppLib.typefaceNormal);

        TextView BNo = findViewById(R.id.ButtonNo);
        BNo.setTypeface(AppLib.typefaceNormal);
        BNo.setOnClickListener(this);

        chckShowDialogAgain = findViewById(R.id.ChckShowNextTime);
        chckShowDialogAgain.setTypeface(AppLib.typefaceLite);

        ImageView imgPlay = findViewById(R.id.ImgPlayVideo);
        imgPlay.setOnClickListener(this);

        // hide the checkbox once the user has already opted out of this dialog
        if (PrefManager.getInstance().getNotShowRewardedVideoDialog()) {
            chckShowDialogAgain.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ImgPlayVideo) {
            // Without a listener, a play tap does nothing at all: no preference is saved and the
            // dialog stays open. No, by contrast, always saves and dismisses.
            if (listener != null) {
                // if needed, set that next time do not show the dialog again
                setDoNotShowAgain();

                listener.OnButtonClick(true);

                dismiss();
            }
        } else if (view.getId() == R.id.ButtonNo) {
            // if needed, set that next time do not show the dialog again
            setDoNotShowAgain();

            if (listener != null) {
                listener.OnButtonClick(false);
            }
            dismiss();
        }
    }

    private void setDoNotShowAgain() {
        // The checkbox can only turn the opt-out on; leaving it unticked never clears a stored
        // opt-out.
        if (chckShowDialogAgain.isChecked()) {
            // set next time do not show the Rewarded Video dialog
            PrefManager.getInstance().setNotShowRewardedVideoDialog(true);
        }
    }

    @Override
    public void onStop() {
        // The dialog is dismissed whenever it stops.
        dismiss();
    }

}
