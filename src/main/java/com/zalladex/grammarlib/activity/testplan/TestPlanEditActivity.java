/*
 * Edits an existing test plan: it loads the plan by the id passed in the intent, fills a name
 * field, seven weekday checkboxes and duration and strategy spinners, and keeps a live preview of
 * the rescheduled plan. Every input change ends in updateSummary, which asks the plan for a
 * preview with the current selections, shows counts, end date, daily load and at most one warning,
 * and enables or disables Save. save() passes the same selections to applyReschedule and closes
 * with RESULT_OK on success. buildView must run before updateSummary, because it assigns the views
 * and fills offeredDurations, which selectedDuration reads.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.LangManager;
import com.zalladex.grammarlib.config.enums.EnumDayOfWeek;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.TestPlan;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * The activity itself is the checked-change listener for all seven day checkboxes, so
 * onCheckedChanged receives every toggle.
 */
public class TestPlanEditActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Loaded once in onCreate, with its tests loaded before the first preview is computed.
     */
    private TestPlan plan;

    private EditText eName;
    /**
     * Index i matches dayOrder()[i] and cal[i] in updateSummary, Monday first through Sunday.
     */
    private CheckBox[] dayChecks;
    private TextView tSelectedDays;
    private Spinner spDuration;
    private Spinner spStrategy;
    private TextView tSummary;
    private TextView tPerDay;
    private TextView tWarning;
    private Button bSave;

    // Duration options in days, index-aligned with R.array.spinnerDuration.
    private static final int[] DURATIONS = {7, 14, 21, 30, 45, 60, 90};

    // Thresholds for warnings
    private static final int MANY_PER_DAY = 5;

    // Durations actually offered by the spinner for the current plan state, kept in
    // the same order as the spinner items. Filled in buildView(); selectedDuration()
    // maps the spinner position back to the real day count through here.
    private final List<Integer> offeredDurations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        setContentView(R.layout.activity_testplan_edit);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.t_edit);

        // A missing extra yields 0. If the plan's id is still 0 after loading, it is treated as
        // not found and the screen closes; the return keeps buildView from running against an
        // empty plan.
        int planId = getIntent().getIntExtra(Constants.BUNDLE_PLAN_ID, 0);
        plan = new TestPlan();
        new TestPlanDAO().load(planId, plan);
        if (plan.getPlanId() == 0) { finish(); return; }
        plan.loadTests();

        // updateSummary reads the views and spinner lists set up here, so this order is required.
        buildView();
        updateSummary();
    }

    private void buildView() {
        eName = findViewById(R.id.EditPlanName);
        eName.setTypeface(AppLib.typefaceNormal);
        eName.setText(plan.getName());
        // Save depends on a non-blank name, so each edit re-runs the validity check in
        // updateSummary.
        eName.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override public void afterTextChanged(Editable s) { updateSummary(); }
        });

        dayChecks = new CheckBox[7];
        dayChecks[0] = findViewById(R.id.ChckMon);
        dayChecks[1] = findViewById(R.id.ChckTue);
        dayChecks[2] = findViewById(R.id.ChckWed);
        dayChecks[3] = findViewById(R.id.ChckThu);
        dayChecks[4] = findViewById(R.id.ChckFri);
        dayChecks[5] = findViewById(R.id.ChckSat);
        dayChecks[6] = findViewById(R.id.ChckSun);
        EnumDayOfWeek[] order = dayOrder();
        for (int i = 0; i < dayChecks.length; i++) {
            // setChecked runs before the listener is attached, so restoring the saved days does
            // not trigger onCheckedChanged.
            dayChecks[i].setChecked(plan.getWeekDays().contains(order[i]));
            setChckView(dayChecks[i], dayChecks[i].isChecked());
            dayChecks[i].setOnCheckedChangeListener(this);
        }

        tSelectedDays = findViewById(R.id.TextSelectedDays);
        tSelectedDays.setTypeface(AppLib.typefaceNormal);

        // Duration options: only durations whose last day is not before tomorrow;
        // if none qualify, offer the full set.
        long tomorrow = Helper.getTodayDateWithoutTime().getTime() + DateUtils.DAY_IN_MILLIS;
        // Entries are index-aligned with DURATIONS; durationItems and offeredDurations grow
        // together so spinner position i maps to offeredDurations.get(i).
        String[] spinnerEntries = getResources().getStringArray(R.array.spinnerDuration);
        List<String> durationItems = new ArrayList<String>();
        for (int i = 0; i < DURATIONS.length; i++) {
            // Example: a plan that started 20 days ago gives endOf(21) = today, which is before
            // tomorrow, so 7, 14 and 21 are dropped and 30 is the first option.
            if (endOf(DURATIONS[i]) >= tomorrow) {
                offeredDurations.add(DURATIONS[i]);
                durationItems.add(spinnerEntries[i]);
            }
        }
        // Example: a plan that started 100 days ago ends even its 90-day option in the past, so
        // all seven options are shown.
        if (offeredDurations.isEmpty()) {
            for (int i = 0; i < DURATIONS.length; i++) {
                offeredDurations.add(DURATIONS[i]);
                durationItems.add(spinnerEntries[i]);
            }
        }
        spDuration = findViewById(R.id.SpinnerDuration);
        spDuration.setAdapter(spinnerAdapter(durationItems));
        // Default to the largest offered duration not exceeding the current plan period
        int current = plan.getLearningDaysCount();
        int sel = 0;
        // DURATIONS is ascending, so the last match is the largest fitting value; current 40 picks
        // 30. If every offered value exceeds current, sel stays 0, the shortest offered option.
        for (int i = 0; i < offeredDurations.size(); i++) {
            if (offeredDurations.get(i) <= current) sel = i;
        }
        spDuration.setSelection(sel);

        // Study strategy
        spStrategy = findViewById(R.id.SpinnerStrategy);
        String[] stratItems = getResources().getStringArray(R.array.spinnerStudyStrategy);
        List<String> strategyList = new ArrayList<String>();
        for (String s : stratItems) strategyList.add(s);
        spStrategy.setAdapter(spinnerAdapter(strategyList));
        // The stored strategy value is capped at the last spinner item.
        spStrategy.setSelection(Math.min(plan.getStrategy().value(), stratItems.length - 1));

        // One listener serves both spinners, since either change only needs a summary refresh.
        AdapterView.OnItemSelectedListener spListener = new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) { updateSummary(); }
            @Override public void onNothingSelected(AdapterView<?> parent) {}
        };
        spDuration.setOnItemSelectedListener(spListener);
        spStrategy.setOnItemSelectedListener(spListener);

        tSummary = findViewById(R.id.TextEditSummary);
        tSummary.setTypeface(AppLib.typefaceBold);
        tPerDay = findViewById(R.id.TextEditPerDay);
        tPerDay.setTypeface(AppLib.typefaceNormal);
        tWarning = findViewById(R.id.TextEditWarning);
        tWarning.setTypeface(AppLib.typefaceBold);

        bSave = findViewById(R.id.ButtonSavePlan);
        bSave.setTypeface(AppLib.typefaceBold);
        bSave.setOnClickListener(v -> save());
    }

    private ArrayAdapter<String> spinnerAdapter(List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    // Time of the last day of a period lasting 'days' days from the plan start.
    private long endOf(int days) {
        Calendar cal = new GregorianCalendar();
        cal.setTimeInMillis(plan.getDateStartMilis());
        // The start day counts as day one, so 7 days adds 6 and ends six days after the start.
        cal.add(Calendar.DAY_OF_MONTH, days - 1);
        return cal.getTimeInMillis();
    }

    // Checkbox order (index) -> weekday constant
    private static EnumDayOfWeek[] dayOrder() {
        // A new Monday-first array is built on each call; its order defines what each checkbox
        // index means.
        return new EnumDayOfWeek[] {EnumDayOfWeek.Monday, EnumDayOfWeek.Tuesday, EnumDayOfWeek.Wednesday,
                EnumDayOfWeek.Thursday, EnumDayOfWeek.Friday, EnumDayOfWeek.Saturday, EnumDayOfWeek.Sunday};
    }

    private List<EnumDayOfWeek> selectedDays() {
        List<EnumDayOfWeek> selected = new ArrayList<EnumDayOfWeek>();
        EnumDayOfWeek[] order = dayOrder();
        // The result keeps Monday-first order whatever order the boxes were ticked in.
        for (int i = 0; i < dayChecks.length; i++) if (dayChecks[i].isChecked()) selected.add(order[i]);
        return selected;
    }

    private int selectedDuration() {
        int position = spDuration.getSelectedItemPosition();
        // A negative position means nothing is selected, and the plan's current day count is used
        // instead.
        if (position >= 0 && position < offeredDurations.size()) return offeredDurations.get(position);
        return plan.getLearningDaysCount();
    }

    private EnumStudyStrategy selectedStrategy() {
        int position = spStrategy.getSelectedItemPosition();
        // The position is used directly as an index into EnumStudyStrategy.values(), so spinner
        // items are taken in enum declaration order.
        if (position >= 0) return EnumStudyStrategy.values()[position];
        return plan.getStrategy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The cast holds because only the dayChecks boxes register this listener.
        setChckView((CheckBox) buttonView, isChecked);
        updateSummary();
    }

    private void setChckView(CheckBox cb, boolean checked) {
        // Checked days are shown in white bold, unchecked ones in the main text colour with the
        // light face.
        cb.setTextColor(Helper.getColor(this, checked ? R.color.white : R.color.text_main));
        cb.setTypeface(checked ? AppLib.typefaceBold : AppLib.typefaceLite);
    }

    private void updateSummary() {
        // This returns early until buildView has assigned the summary views.
        if (tSummary == null) return;
        List<EnumDayOfWeek> days = selectedDays();
        // getWeekdays() is indexed by Calendar day constants rather than from zero, so each
        // checkbox index is mapped through this array.
        int[] cal = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY,
                Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
        String[] localizedDayNames = new DateFormatSymbols(LangManager.getLocale4Context(this)).getWeekdays();
        List<String> daysToDisplay = new ArrayList<String>();
        for (int i = 0; i < dayChecks.length; i++) if (dayChecks[i].isChecked()) daysToDisplay.add(localizedDayNames[cal[i]]);
        if (daysToDisplay.isEmpty()) {
            tSelectedDays.setText(R.string.msg_test_plan_no_days_selected);
        } else if (daysToDisplay.size() == dayChecks.length) {
            // With all seven days ticked, one "every day" label is shown instead of the full list.
            tSelectedDays.setText(getString(R.string.t_testplan_days_selected, getString(R.string.t_testplan_days_every_day)));
        } else {
            tSelectedDays.setText(getString(R.string.t_testplan_days_selected, TextUtils.join(", ", daysToDisplay)));
        }

        // Preview with the same parameters save() passes to applyReschedule.
        TestPlan.ReschedulePreview preview = plan.previewReschedule(selectedDuration(), days, selectedStrategy(), true);
        java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, LangManager.getOriginalLocale());
        // Arguments are tests done, tests still to schedule plus those kept for today, and the
        // plan end as a short date in the original locale.
        tSummary.setText(getString(R.string.t_testplan_edit_summary, preview.done,
                preview.remaining + preview.keptToday, dateFormat.format(new java.util.Date(preview.endMillis))));

        // Validity starts as "name not blank"; the branches below can only clear it, never set it
        // back.
        boolean valid = eName.getText().toString().trim().length() > 0;
        // The warning is hidden on every pass so a stale one disappears; showWarning overwrites
        // text, so at most one warning is visible.
        tWarning.setVisibility(View.GONE);
        tPerDay.setVisibility(View.VISIBLE);
        if (days.isEmpty()) {
            tPerDay.setVisibility(View.GONE);
            showWarning(R.string.msg_test_plan_no_days_selected, R.color.text_very_important);
            valid = false;
        } else if (!preview.valid) {
            tPerDay.setVisibility(View.GONE);
            showWarning(R.string.t_testplan_edit_no_days, R.color.text_very_important);
            valid = false;
        } else if (preview.remaining == 0) {
            // nothing left to spread over the study days
            tPerDay.setVisibility(View.GONE);
            if (preview.keptToday == 0) {
                showWarning(R.string.t_testplan_edit_nothing_left, R.color.text_main_secondary);
            }
        } else {
            tPerDay.setText(getString(R.string.t_testplan_edit_per_day, preview.maxPerDay));
            // A heavy daily load, for example 6 tests a day, only warns and does not disable Save.
            if (preview.maxPerDay > MANY_PER_DAY) {
                showWarning(R.string.t_testplan_edit_too_many, R.color.button2_color);
            }
        }
        bSave.setEnabled(valid);
        // The half alpha makes the disabled state visible.
        bSave.setAlpha(valid ? 1.0f : 0.5f);
    }

    private void showWarning(int messageId, int colorId) {
        tWarning.setText(messageId);
        tWarning.setTextColor(Helper.getColor(this, colorId));
        tWarning.setVisibility(View.VISIBLE);
    }

    private void save() {
        // The name is passed untrimmed, although validity was checked on the trimmed text.
        String name = eName.getText().toString();
        boolean saved = plan.applyReschedule(name, selectedDuration(), selectedDays(), selectedStrategy(), true);
        if (saved) {
            setResult(RESULT_OK);
            finishWithAnim();
        } else {
            // On failure the screen stays open and the preview and warnings are recomputed from
            // the plan.
            updateSummary();
        }
    }
}
