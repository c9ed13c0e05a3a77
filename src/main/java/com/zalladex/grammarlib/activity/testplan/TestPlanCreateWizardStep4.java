/*
 * Fourth wizard step: a single-choice list of plan durations. Each row's subtitle shows the date
 * range that duration would cover from the start date stored on the hosting activity. Row
 * positions map to day counts through getDurationDaysFromList. Clicking a row stores that count on
 * the activity at once, and onNextClicked stores it again before moving on.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.text.DateFormat;
import java.util.Calendar;

public class TestPlanCreateWizardStep4 extends Fragment implements Step, BlockingStep {
	ListView listView;
	private static final int DEFAULT_TEST_DURATION = 3;

	public TestPlanCreateWizardStep4() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_testplan_create_wizard_step4, container, false);
		((TextView)view.findViewById(R.id.TextStepDesc)).setTypeface(AppLib.typefaceNormal);

		listView = view.findViewById(R.id.ListViewOptions);
		String[] list = getResources().getStringArray(R.array.spinnerDuration);
		// Subtitles come from dateRange for the row's day count, so they depend on the start date
		// the activity holds.
		listView.setAdapter(new PlanWizardOptionAdapter(getContext(), list, new PlanWizardOptionAdapter.Subtitles() {
			@Override
			public CharSequence subtitle(int pos) {
				return dateRange(getDurationDaysFromList(pos));
			}
		}));

		TestPlanCreateWizardActivity activity = (TestPlanCreateWizardActivity) getActivity();
		// A stored duration of 0 or less means none is chosen yet. Otherwise the row whose day
		// count matches is checked; for example, 30 checks row 3.
		if (activity != null && activity.getDataDuration() > 0) {
			for (int i=0; i<listView.getCount(); ++i) {
				int days = getDurationDaysFromList(i);
				if (days == activity.getDataDuration()) {
					listView.setItemChecked(i, true);
				}
			}
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TestPlanCreateWizardActivity activity = (TestPlanCreateWizardActivity) getActivity();
				if (activity != null) {
					activity.setDataDuration(getDurationDaysFromList(position));
					// The duration is saved on each click, then the activity's load warning is
					// refreshed with it.
					activity.updateLoadWarning();
				}
			}
		});
		return view;
	}

	@Override
	public VerificationError verifyStep() {
		// A negative checked position means no row is selected.
		if (listView.getCheckedItemPosition() < 0) {
			return new VerificationError(getString(R.string.msg_test_plan_no_duration_selected));
		} else {
			return null;
		}
	}

	@Override
	public void onSelected() {
		// Redraws the rows when the step is shown, so subtitles reflect a start date changed in an
		// earlier step.
		if (listView != null && listView.getAdapter() != null) {
			((PlanWizardOptionAdapter)listView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onError(@NonNull VerificationError error) {
	}

	private CharSequence dateRange(int days) {
		TestPlanCreateWizardActivity activity = (TestPlanCreateWizardActivity) getActivity();
		if (activity != null && activity.getDataDateStart() != null && days > 0) {
			// Cloned so that adding days does not change the activity's start date.
			Calendar time = (Calendar)activity.getDataDateStart().clone();
			// The range counts the start day, so it ends days-1 later: a 7-day plan starting on
			// the 1st ends on the 7th.
			time.add(Calendar.DATE, days-1);

			DateFormat f = DateFormat.getDateInstance(DateFormat.MEDIUM, LangManager.getLocale4Context(getContext()));
			String dateStart = f.format(activity.getDataDateStart().getTime());
			String dateEnd = f.format(time.getTime());

			return getString(R.string.t_date_range, dateStart, dateEnd);
		}
		// Returns null when there is no activity, no start date or no positive day count.
		return null;
	}

	@Override
	public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
		((TestPlanCreateWizardActivity)getActivity()).setDataDuration(getDurationDaysFromList(listView.getCheckedItemPosition()));
		callback.goToNextStep();
	}

	@Override
	public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {
	}

	@Override
	public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
		callback.goToPrevStep();
	}

	/**
	 * Positions 0 to 6 map to 7, 14, 21, 30, 45, 60 and 90 days. Any other position, including -1
	 * for no selection, gives 0.
	 */
	private static int getDurationDaysFromList(int position) {
		switch (position) {
			case 0:
				return 7;
			case 1:
				return 14;
			case 2:
				return 21;
			case 3:
				return 30;
			case 4:
				return 45;
			case 5:
				return 60;
			case 6:
				return 90;
		}
		return 0;
	}
}
