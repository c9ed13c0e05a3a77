/*
 * Lets the user pick a study strategy from a list of strategy titles, where each row shows a
 * per-day load estimate from the wizard activity and is flagged as a warning above the activity's
 * many-per-day cap. Clicking a row stores the matching strategy on the activity and refreshes its
 * load warning. Entering the step again recomputes the estimates, and Next stores the checked
 * strategy again before advancing. List positions are used directly as strategy ordinals, so the
 * title array and the enum must stay in the same order.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

public class TestPlanCreateWizardStep5 extends Fragment implements Step, BlockingStep
{
    private static final int DEFAULT_TEST_STRATEGY = 1;

    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.activity_testplan_create_wizard_step5, container, false);
        final TextView tDesc = rootView.findViewById(R.id.TextStepDesc);
        tDesc.setTypeface(AppLib.typefaceNormal);

        listView = rootView.findViewById(R.id.ListViewOptions);
        PlanWizardOptionAdapter adapter = new PlanWizardOptionAdapter(getContext(),
                getResources().getStringArray(R.array.spinnerStudyStrategy),
                new PlanWizardOptionAdapter.Subtitles()
                {
                    public CharSequence subtitle(int position)
                    {
                        int perDay = perDay(position);
                        // A zero estimate yields no subtitle, so a row whose load cannot be
                        // computed shows only its title.
                        return perDay > 0 ? getString(R.string.t_testplan_edit_per_day, perDay) : null;
                    }

                    public boolean isWarning(int position)
                    {
                        return perDay(position) > TestPlanCreateWizardActivity.MANY_PER_DAY;
                    }
                });
        listView.setAdapter(adapter);

        final TestPlanCreateWizardActivity activity = (TestPlanCreateWizardActivity) getActivity();
        // When the view is recreated, the row for the stored strategy is checked again, using its
        // ordinal as the list position.
        if ((activity != null) && (activity.getDataStrategy() != null))
            listView.setItemChecked(activity.getDataStrategy().ordinal(), true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                TestPlanCreateWizardActivity a = (TestPlanCreateWizardActivity) getActivity();
                if (a != null)
                {
                    a.setDataStrategy(EnumStudyStrategy.values()[position]);
                    // Called after the strategy is stored, so the activity's load check sees the
                    // new choice.
                    a.updateLoadWarning();
                }
            }
        });

        return rootView;
    }

    @Override
    public VerificationError verifyStep()
    {
        // getCheckedItemPosition gives a negative value when no row is checked, which blocks
        // moving on and shows the message.
        if (listView.getCheckedItemPosition() < 0)
            return new VerificationError(getString(R.string.msg_test_plan_study_strategy_not_found));
        return null;
    }

    @Override
    public void onSelected()
    {
        // Rebinding the rows runs perDay again for every subtitle and warning, so the figures
        // follow the activity's current data each time the step is entered.
        if ((listView != null) && (listView.getAdapter() != null))
            ((PlanWizardOptionAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Returns the activity's per-day estimate for the strategy at a list position. It returns 0
     * when the fragment has no activity or the position is outside the enum range, such as -1.
     */
    private int perDay(int strategyIndex)
    {
        TestPlanCreateWizardActivity a = (TestPlanCreateWizardActivity) getActivity();
        if ((a == null) || (strategyIndex < 0) || (strategyIndex >= EnumStudyStrategy.values().length))
            return 0;
        return a.estimatePerDay(EnumStudyStrategy.values()[strategyIndex]);
    }

    @Override
    public void onNextClicked(StepperLayout.OnNextClickedCallback callback)
    {
        int pos = listView.getCheckedItemPosition();
        // The checked position indexes the enum directly, so this relies on verifyStep having
        // rejected the case where no row is checked.
        EnumStudyStrategy strategy = EnumStudyStrategy.values()[pos];
        TestPlanCreateWizardActivity a = (TestPlanCreateWizardActivity) getActivity();
        a.setDataStrategy(strategy);
        callback.goToNextStep();
    }

    @Override
    public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback)
    {

    }

    @Override
    public void onBackClicked(StepperLayout.OnBackClickedCallback callback)
    {
        callback.goToPrevStep();
    }

    @Override
    public void onError(VerificationError error)
    {

    }

}
