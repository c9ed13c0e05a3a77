/*
 * Builds the numbers and letters grading systems, each with five grades and their minimum
 * percentages, colours and images. The system that the stored method index selects is cached in a
 * static field.
 */
package com.zalladex.grammarlib.config.grade;

import android.content.Context;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.PrefManager;

import java.util.Arrays;
import java.util.List;

/**
 * The grading systems the user chooses between (PrefManager.getGradingMethod(), by index in
 * getGradingSystems()) and the chosen one, kept until invalidate() (after a language or method
 * change), since names come from the current resources.
 */
public class GradeManager {

    /**
     * Both the lazy build and invalidate() are synchronized on the class, so a reset cannot
     * interleave with a build.
     */
    private static GradingSystem gradingSystem;

    public static synchronized GradingSystem getGradingSystem() {
        if (gradingSystem == null) {
            List<GradingSystem> systems = getGradingSystems();
            int index = PrefManager.getInstance().getGradingMethod();
            // A stored index outside the list, such as 5 when there are two systems, falls back to
            // 0, the numbers system.
            if (index < 0 || index >= systems.size()) index = 0;
            gradingSystem = systems.get(index);
        }
        return gradingSystem;
    }

    public static synchronized void invalidate() {
        gradingSystem = null;
    }

    public static List<GradingSystem> getGradingSystems() {
        Context c = AppLib.getContext();
        // A new list is built on every call, with system names read from the current resources.
        // Grades run from the highest minimum down to 0, so any percentage reaches at least the
        // last grade.
        return Arrays.asList(
                new GradingSystem(c.getString(R.string.t_grading_numbers), Arrays.asList(
                        new Grade("1", 90, R.color.grade_1, R.drawable.grade_1),
                        new Grade("2", 75, R.color.grade_2, R.drawable.grade_2),
                        new Grade("3", 50, R.color.grade_3, R.drawable.grade_3),
                        new Grade("4", 30, R.color.grade_4, R.drawable.grade_4),
                        new Grade("5", 0, R.color.grade_5, R.drawable.grade_5))),
                new GradingSystem(c.getString(R.string.t_grading_letters), Arrays.asList(
                        new Grade("A", 90, R.color.grade_1, R.drawable.grade_1),
                        new Grade("B", 80, R.color.grade_2, R.drawable.grade_2),
                        new Grade("C", 70, R.color.grade_3, R.drawable.grade_3),
                        new Grade("D", 60, R.color.grade_4, R.drawable.grade_4),
                        new Grade("F", 0, R.color.grade_5, R.drawable.grade_5))));
    }
}
