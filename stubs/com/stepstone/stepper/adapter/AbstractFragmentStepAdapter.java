// Stand-in for the material-stepper library (com.stepstone.stepper, not served): the base of an
// adapter that makes the stepper's steps as Fragments. A step is made once, added to the adapter's
// FragmentManager under a tag of its position, and only hidden while another step is shown, so it
// keeps its views and fields.
package com.stepstone.stepper.adapter;

import android.content.Context;

import androidx.annotation.IdRes;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.stepstone.stepper.Step;

public abstract class AbstractFragmentStepAdapter {
    private static final String TAG_PREFIX = "ms_step_";

    @NonNull
    private final FragmentManager fragmentManager;

    public AbstractFragmentStepAdapter(@NonNull FragmentManager fm, @NonNull Context context) {
        this.fragmentManager = fm;
    }

    /** Makes the step (a Fragment implementing Step) at the given position. */
    public abstract Step createStep(@IntRange(from = 0) int position);

    public abstract int getCount();

    /** The step already made for the position, or null. */
    @Nullable
    public Step findStep(@IntRange(from = 0) int position) {
        return (Step) fragmentManager.findFragmentByTag(TAG_PREFIX + position);
    }

    /**
     * Shows the step at the position in the container, making and adding it the first time, and
     * hides the other steps. Called by StepperLayout.
     */
    @NonNull
    public Step showStep(@IdRes int containerId, @IntRange(from = 0) int position) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Step step = findStep(position);
        if (step == null) {
            step = createStep(position);
            transaction.add(containerId, (Fragment) step, TAG_PREFIX + position);
        } else {
            transaction.show((Fragment) step);
        }
        for (int i = 0; i < getCount(); i++) {
            Step other = findStep(i);
            if (i != position && other != null) {
                transaction.hide((Fragment) other);
            }
        }
        transaction.commitNowAllowingStateLoss();
        return step;
    }

    /**
     * Removes steps that an earlier stepper left in the FragmentManager (restored after the
     * activity was made again), since their container is gone. Called by StepperLayout.
     */
    public void removeSteps() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment : fragmentManager.getFragments()) {
            String tag = fragment.getTag();
            if (tag != null && tag.startsWith(TAG_PREFIX)) {
                transaction.remove(fragment);
            }
        }
        transaction.commitNowAllowingStateLoss();
    }
}
