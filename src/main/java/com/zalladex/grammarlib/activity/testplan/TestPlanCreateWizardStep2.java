/*
 * Second wizard step: lets the user pick the plan's start date from a date picker and shows it as
 * a full, locale-formatted date in a read-only field. The chosen date lives in myCalendar. The
 * picker's listener updates it, verifyStep checks it against today, and onNextClicked hands it to
 * the hosting activity.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.lib.Helper;
import com.stepstone.stepper.BlockingStep;
import com.stepstone.stepper.Step;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TestPlanCreateWizardStep2 extends Fragment implements Step, BlockingStep {
	/**
	 * Starts at the current moment, time of day included, so today's date passes the
	 * not-before-today check in verifyStep.
	 */
	private Calendar myCalendar = Calendar.getInstance();
	private EditText etDateStart;
	private DatePickerDialog.OnDateSetListener dateSetListener;
	public TestPlanCreateWizardStep2() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_testplan_create_wizard_step2, container, false);
		((TextView)view.findViewById(R.id.TextStepDesc)).setTypeface(AppLib.typefaceNormal);

		dateSetListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
			                      int dayOfMonth) {
				// DatePicker months are 0-based like Calendar.MONTH, so monthOfYear is stored
				// unchanged. Only the date fields change; the time of day stays.
				myCalendar.set(Calendar.YEAR, year);
				myCalendar.set(Calendar.MONTH, monthOfYear);
				myCalendar.set(Calendar.DATE, dayOfMonth);
				updateLabel();
			}
		};


		etDateStart = view.findViewById(R.id.EditTextDateStart);
		etDateStart.setTypeface(AppLib.typefaceNormal);
		etDateStart.setInputType(InputType.TYPE_NULL); //prevent keyboard
		etDateStart.setSingleLine(false);
		etDateStart.setMaxLines(2);
		// Tapping the field or its surrounding card opens the picker instead of editing text.
		etDateStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCalendar();
			}
		});
		view.findViewById(R.id.ContDateCard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showCalendar();
			}
		});
		// Fills the field with the initial date before the user picks one.
		updateLabel();

		return view;
	}

	@Override
	public VerificationError verifyStep() {
		// Today at midnight is compared with the chosen moment. Any date from today on passes;
		// yesterday fails at any hour with the before-today error.
		if (Helper.getTodayDateWithoutTime().after(myCalendar.getTime())) {
			return new VerificationError(getString(R.string.msg_test_plan_date_invalid_before));
		} else {
			return null;
		}
	}

	@Override
	public void onSelected() {
	}

	@Override
	public void onError(@NonNull VerificationError error) {

	}

	private void updateLabel() {
		// Uses the locale LangManager gives for this context, so weekday and month names follow
		// the app's language.
		Locale l = LangManager.getLocale4Context(getContext());
		DateFormat f = DateFormat.getDateInstance(DateFormat.FULL, l);

		etDateStart.setText(f.format(myCalendar.getTime()));
	}

	private static Locale getSystemLocale() {
		// Reads the device configuration, not the app's. From Android N the first entry of the
		// locale list is used; before that, the single locale field.
		Configuration config = Resources.getSystem().getConfiguration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return config.getLocales().get(0);
		} else {
			//noinspection deprecation
			return config.locale;
		}
	}

	private void showCalendar() {
		// The picker opens on the date currently held in myCalendar.
		DatePickerDialog dp = new DatePickerDialog(getActivity(), dateSetListener, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
				myCalendar.get(Calendar.DAY_OF_MONTH));
		//first day of week follows the user's local convention
		Locale systemLocale = getSystemLocale(); //use locale from the system not from app
		int day = Calendar.getInstance(systemLocale).getFirstDayOfWeek();
		dp.getDatePicker().setFirstDayOfWeek(day);
		//no dates before today
		dp.getDatePicker().setMinDate(Helper.getTodayDateWithoutTime().getTime());

		dp.show();
	}

	@Override
	public void onNextClicked(StepperLayout.OnNextClickedCallback callback) {
		((TestPlanCreateWizardActivity)getActivity()).setDataDateStart(myCalendar);
		// The date has been stored on the activity, where step four reads it for its date ranges.
		callback.goToNextStep();
	}

	@Override
	public void onBackClicked(StepperLayout.OnBackClickedCallback callback) {
		callback.goToPrevStep();
	}

	@Override
	public void onCompleteClicked(StepperLayout.OnCompleteClickedCallback callback) {

	}
}
