/*
 * Shows DialogRewardedVideo three times on a plain activity and checks what each button does. No
 * closes the dialog, reports false and leaves the opt-out off. Play, with the opt-out box ticked,
 * closes the dialog, reports true and stores the opt-out in PrefManager. Once the user has opted
 * out, the box is hidden. The answers list collects the reported values in click order.
 */
package com.zalladex.grammarlib.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogRewardedVideoTest {

    @Test
    public void answersAreReportedAndTheOptOutIsKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Starting with the opt-out off means the box is shown, and the No click can be seen to
        // leave the setting unchanged.
        PrefManager.getInstance().setNotShowRewardedVideoDialog(false);
        List<Boolean> answers = new ArrayList<>();

        DialogRewardedVideo no = new DialogRewardedVideo(activity);
        no.setOnButtonClickListener(answers::add);
        no.show();
        no.findViewById(R.id.ButtonNo).performClick();
        assertFalse(no.isShowing());
        assertFalse(PrefManager.getInstance().getNotShowRewardedVideoDialog());

        DialogRewardedVideo play = new DialogRewardedVideo(activity);
        play.setOnButtonClickListener(answers::add);
        play.show();
        ((CheckBox) play.findViewById(R.id.ChckShowNextTime)).setChecked(true);
        play.findViewById(R.id.ImgPlayVideo).performClick();
        assertFalse(play.isShowing());
        // false from No, then true from Play, in that order.
        assertEquals(Arrays.asList(false, true), answers);
        assertTrue(PrefManager.getInstance().getNotShowRewardedVideoDialog());

        // Once opted out the box is hidden; Play without a listener leaves the dialog open.
        DialogRewardedVideo again = new DialogRewardedVideo(activity);
        again.show();
        assertEquals(View.GONE, again.findViewById(R.id.ChckShowNextTime).getVisibility());
        again.findViewById(R.id.ImgPlayVideo).performClick();
        assertTrue(again.isShowing());
    }
}
