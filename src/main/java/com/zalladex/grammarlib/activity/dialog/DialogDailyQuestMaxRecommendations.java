/*
 * Shows three radio buttons, checks the one that matches the stored count, and on a change stores
 * that button's position plus one and closes.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioGroup;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PrefManager;

/**
 * Picks how many recommended tests (1 to 3) a day's quest holds; the choice is stored at once.
 */
public class DialogDailyQuestMaxRecommendations extends AbstractDialogFragment {

    private static final int[] BUTTON_IDS = {R.id.RadioButton1, R.id.RadioButton2, R.id.RadioButton3};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_daily_quest_max_recommendations, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        RadioGroup group = view.findViewById(R.id.RadioGroupCount);
        int current = PrefManager.getInstance().getDailyQuestMaxRecommendations();
        // A stored count outside 1 to 3 leaves no button checked.
        if (current >= 1 && current <= BUTTON_IDS.length) {
            // Done before the listener is attached, so this preset neither stores anything nor
            // closes the dialog.
            group.check(BUTTON_IDS[current - 1]);
        }
        group.setOnCheckedChangeListener((g, checkedId) -> {
            for (int i = 0; i < BUTTON_IDS.length; i++) {
                if (BUTTON_IDS[i] == checkedId) {
                    // Index 0 to 2 maps to a count of 1 to 3; for example, RadioButton2 stores 2.
                    PrefManager.getInstance().setDailyQuestMaxRecommendations(i + 1);
                }
            }
            // Any change closes the dialog, because the choice is already saved.
            dismiss();
        });
        return view;
    }
}
