/*
 * Gives the stepper library one fresh step fragment for each position. getCount fixes the wizard
 * at six steps: positions 0 to 4 map to steps 1 to 5 and the last falls to step 6.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.stepstone.stepper.Step;
import com.stepstone.stepper.adapter.AbstractFragmentStepAdapter;

/**
 * The six steps of the create-plan wizard, in order: question sets, start date, week days,
 * duration, strategy, name.
 */
public class TestPlanCreateWizardAdapter extends AbstractFragmentStepAdapter {

	public TestPlanCreateWizardAdapter(FragmentManager fm, Context context) {
		super(fm, context);
	}

	@Override
	public Step createStep(int position) {
		switch (position) {
			case 0:
				return new TestPlanCreateWizardStep1();
			case 1:
				return new TestPlanCreateWizardStep2();
			case 2:
				return new TestPlanCreateWizardStep3();
			case 3:
				return new TestPlanCreateWizardStep4();
			case 4:
				return new TestPlanCreateWizardStep5();
			// Position 5, and any higher value, gets the last step; getCount keeps the library to
			// positions 0 to 5.
			default:
				return new TestPlanCreateWizardStep6();
		}
	}

	@Override
	public int getCount() {
		// Must match the number of cases in createStep.
		return 6;
	}
}
