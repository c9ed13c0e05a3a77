/*
 * Lists each grading system's name at its index in GradeManager.getGradingSystems() and marks the
 * stored index. A tap stores the tapped position, invalidates GradeManager and closes. It extends
 * DialogFragment directly, so it has no closed listener.
 */
package com.zalladex.grammarlib.activity.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.grade.GradingSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the grading system that results are graded in; the choice is stored and applies at once.
 */
public class DialogGradingMethod extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_grading_method, container, false);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        List<String> names = new ArrayList<>();
        for (GradingSystem system : GradeManager.getGradingSystems()) {
            names.add(system.getName());
        }
        ListView listView = view.findViewById(R.id.ListViewGradingMethods);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, names));
        // GradeManager grades in the first system when the stored index is out of range.
        int current = PrefManager.getInstance().getGradingMethod();
        // For example, a stored 5 with three systems marks row 0.
        listView.setItemChecked(current >= 0 && current < names.size() ? current : 0, true);
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // The list position is stored as is, so the stored number means a place in the order
            // of getGradingSystems(). Reordering that list changes what users' saved choices point
            // to.
            PrefManager.getInstance().setGradingMethod(position);
            // Comes after the new index is stored, the same order used when the language changes.
            GradeManager.invalidate();
            dismiss();
        });
        return view;
    }
}
