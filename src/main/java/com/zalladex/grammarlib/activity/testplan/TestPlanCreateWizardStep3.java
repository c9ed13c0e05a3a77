/*
 * Third wizard step: seven checkboxes, Monday to Sunday, choose the plan's learning days, and a
 * text line summarises the choice in the app's locale. onCreateView restores the days stored on
 * the hosting activity, or checks all seven on a fresh start. Each checkbox change restyles that
 * box and refreshes the summary through onCheckedChanged. verifyStep requires at least one day,
 * and onNextClicked stores the checked days on the activity in Monday-first order.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.enums.EnumDayOfWeek;
import com.zalladex.grammarlib.lib.Helper;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TestPlanCreateWizardStep3 extends Fragment implements Step, BlockingStep, CompoundButton.OnCheckedChangeListener {

	/**
	 * Each box has this fragment as its change listener. Any setChecked that changes a state
	 * restyles the box and updates the summary.
	 */
	private CheckBox chckMon, chckTue, chckWed, chckThu, chckFri, chckSat, chckSun;
	private TextView tSelectedDays;

	public TestPlanCreateWizardStep3() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_testplan_create_wizard_step3, container, false);
		((TextView)view.findViewById(R.id.TextStepDesc)).setTypeface(AppLib.typefaceNormal);

		chckMon = view.findViewById(R.id.ChckMon); chckMon.setTypeface(AppLib.typefaceLite); chckMon.setOnCheckedChangeListener(this);
		chckTue = view.findViewById(R.id.ChckTue); chckTue.setTypeface(AppLib.typefaceLite); chckTue.setOnCheckedChangeListener(this);
		chckWed = view.findViewById(R.id.ChckWed); chckWed.setTypeface(AppLib.typefaceLite); chckWed.setOnCheckedChangeListener(this);
		chckThu = view.findViewById(R.id.ChckThu); chckThu.setTypeface(AppLib.typefaceLite); chckThu.setOnCheckedChangeListener(this);
		chckFri = view.findViewById(R.id.ChckFri); chckFri.setTypeface(AppLib.typefaceLite); chckFri.setOnCheckedChangeListener(this);
		chckSat = view.findViewById(R.id.ChckSat); chckSat.setTypeface(AppLib.typefaceLite); chckSat.setOnCheckedChangeListener(this);
		chckSun = view.findViewById(R.id.ChckSun); chckSun.setTypeface(AppLib.typefaceLite); chckSun.setOnCheckedChangeListener(this);
		tSelectedDays = view.findViewById(R.id.TextSelectedDays); tSelectedDays.setTypeface(AppLib.typefaceNormal);

		List<EnumDayOfWeek> selected = getActivity() != null ? ((TestPlanCreateWizardActivity) getActivity()).getDataLearningDays() : null;
		if (selected != null && !selected.isEmpty()) {
			// days and allDays() share the Monday-to-Sunday order, so index i links a day to its
			// box. Reordering one array breaks the mapping.
			EnumDayOfWeek[] days = {EnumDayOfWeek.Monday, EnumDayOfWeek.Tuesday, EnumDayOfWeek.Wednesday, EnumDayOfWeek.Thursday, EnumDayOfWeek.Friday, EnumDayOfWeek.Saturday, EnumDayOfWeek.Sunday};
			CheckBox[] boxes = allDays();
			for (int i=0; i<boxes.length; ++i) {
				boolean checked = selected.contains(days[i]);
				boxes[i].setChecked(checked);
				// Styled explicitly as well, since setChecked fires the listener only when the
				// state actually changes.
				setChckView(boxes[i], checked);
			}
		} else if (savedInstanceState == null) {
			CheckBox[] boxes = allDays();
			for (int i=0; i<boxes.length; ++i) {
				boxes[i].setChecked(true);
			}
		}
		// Refreshes the summary once, even if no checkbox changed state above.
		updateSelectedDaysText();

		return view;
	}

	@Override
	public VerificationError verifyStep() {
		// Fails only when all seven boxes are unchecked.
		if (!chckMon.isChecked() && !chckTue.isChecked() && !chckWed.isChecked() && !chckThu.isChecked() && !chckFri.isChecked() && !chckSat.isChecked() && !chckSun.isChecked()) {
			return new VerificationError(getString(R.string.msg_test_plan_no_days_selected));
		}
		return null;
	}

	@Override
	public void onSelected() {
	}

	@Override
	public void onError(@NonNull VerificationError error) {
	}

	@Override
	public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
		// Built in Monday-to-Sunday order whatever order the days were ticked in. For example,
		// ticking Friday then Monday stores Monday, Friday.
		List<EnumDayOfWeek> days = new ArrayList<>();
		if (chckMon.isChecked()) days.add(EnumDayOfWeek.Monday);
		if (chckTue.isChecked()) days.add(EnumDayOfWeek.Tuesday);
		if (chckWed.isChecked()) days.add(EnumDayOfWeek.Wednesday);
		if (chckThu.isChecked()) days.add(EnumDayOfWeek.Thursday);
		if (chckFri.isChecked()) days.add(EnumDayOfWeek.Friday);
		if (chckSat.isChecked()) days.add(EnumDayOfWeek.Saturday);
		if (chckSun.isChecked()) days.add(EnumDayOfWeek.Sunday);
		((TestPlanCreateWizardActivity)getActivity()).setDataLearningDays(days);

		callback.goToNextStep();
	}

	@Override
	public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
		callback.goToPrevStep();
	}

	@Override
	public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

	}

	/**
	 * Checked boxes get white bold text; unchecked ones get the main text colour and the light
	 * typeface.
	 */
	private void setChckView(CheckBox view, boolean selected) {
		if (selected) {
			view.setTextColor(Helper.getColor(getContext(), R.color.white));
			view.setTypeface(AppLib.typefaceBold);
		} else {
			view.setTextColor(Helper.getColor(getContext(), R.color.text_main));
			view.setTypeface(AppLib.typefaceLite);
		}
	}

	private CheckBox[] allDays() {
		return new CheckBox[] {this.chckMon, this.chckTue, this.chckWed, this.chckThu, this.chckFri, this.chckSat, this.chckSun};
	}

	private void updateSelectedDaysText() {
		if (tSelectedDays == null || chckSun == null) return; //too early
		//the order of day names
		int[] cal_days = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

		DateFormatSymbols dfs = new DateFormatSymbols(LangManager.getLocale4Context(getContext()));
		// getWeekdays is indexed by Calendar day constants, where Calendar.SUNDAY is 1, so
		// cal_days[i] picks the name for box i.
		String[] weekdays = dfs.getWeekdays();
		CheckBox[] boxes = allDays();

		List<String> selDays = new ArrayList<>();
		for (int i=0; i<boxes.length; ++i) {
			if (boxes[i].isChecked()) {
				selDays.add(weekdays[cal_days[i]]);
			}
		}

		// Three cases. None checked shows the no-days message, and all seven show the every-day
		// text. Otherwise the names are joined: Monday and Wednesday give Monday, Wednesday inside
		// the selected-days string.
		if (selDays.isEmpty()) {
			tSelectedDays.setText(R.string.msg_test_plan_no_days_selected);
		} else if (selDays.size() == boxes.length) {
			tSelectedDays.setText(getString(R.string.t_testplan_days_selected, getString(R.string.t_testplan_days_every_day)));
		} else {
			String list = TextUtils.join(", ", selDays);
			tSelectedDays.setText(getString(R.string.t_testplan_days_selected, list));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the box whose id matches is restyled, but the summary is recomputed from all boxes
		// either way.
		int id = buttonView.getId();
		if (id == R.id.ChckMon) setChckView(chckMon, isChecked);
		else if (id == R.id.ChckTue) setChckView(chckTue, isChecked);
		else if (id == R.id.ChckWed) setChckView(chckWed, isChecked);
		else if (id == R.id.ChckThu) setChckView(chckThu, isChecked);
		else if (id == R.id.ChckFri) setChckView(chckFri, isChecked);
		else if (id == R.id.ChckSat) setChckView(chckSat, isChecked);
		else if (id == R.id.ChckSun) setChckView(chckSun, isChecked);
		updateSelectedDaysText();
	}
}
