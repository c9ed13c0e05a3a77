/*
 * Collects test-plan settings across stepper pages, which write them through the public setters
 * and read them back through the getters. Finishing the stepper builds a TestPlan from the stored
 * values and creates it on a background thread while a progress overlay is shown. Back on the main
 * thread it sets up the notification alarm, returns RESULT_OK and closes. On each step change, a
 * warning appears when the estimated daily load is too high.
 */
package com.zalladex.grammarlib.activity.testplan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalladex.grammarlib.service.NotificationEventReceiver;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.BaseActivity;
import com.zalladex.grammarlib.config.enums.EnumDayOfWeek;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.TestPlan;
import com.stepstone.stepper.StepperLayout;
import com.stepstone.stepper.VerificationError;
import com.toastfix.toastcompatwrapper.ToastHandler;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TestPlanCreateWizardActivity extends BaseActivity implements StepperLayout.StepperListener {
    /**
     * Step index from which the daily-load warning may be shown.
     */
    private static final int STEP_DURATION = 3;

    // tests per day above which the load warning is shown
    static final int MANY_PER_DAY = 5;

    private StepperLayout mStepperLayout;
    private RelativeLayout progressBarHolder;
    private TextView tProgressBarText;
    private TextView tLoadWarning;

    private int currentStep = 0;

    private List<QuestionSet> dataQuestionSetList;
    private boolean dataByClasses = false;

    private Calendar dataDateStart;
    private List<EnumDayOfWeek> dataLearningDays;
    private int dataDuration;
    private EnumStudyStrategy dataStrategy;

    /**
     * The plan name and the other data fields are set by the pages; onCompleted reads them, so the
     * pages must have filled them first.
     */
    private String dataPlanName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init();
        initInapp(false);
        setContentView(R.layout.activity_testplan_create_wizard);
        getMyActionBar().setDisplayHomeAsUpEnabled(true);

        mStepperLayout = findViewById(R.id.StepperLayout);

        mStepperLayout.setAdapter(new TestPlanCreateWizardAdapter(getSupportFragmentManager(), this));
        mStepperLayout.setListener(this);

        tLoadWarning = findViewById(R.id.TextLoadWarning);
        tLoadWarning.setTypeface(AppLib.typefaceNormal);
        // position right above ms_bottomNavigation id
        mStepperLayout.post(new Runnable() {
            @Override
            public void run() {
                View bottomNavView = null;
                // The bar is found by its resource name, and 0 means the name was not found.
                int identifier = getResources().getIdentifier("ms_bottomNavigation", "id", getPackageName());
                if (identifier != 0) {
                    bottomNavView = mStepperLayout.findViewById(identifier);
                }

                //skip invisible
                if (bottomNavView == null || bottomNavView.getHeight() <= 0) return;

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tLoadWarning.getLayoutParams();
                // Lifts the warning 8 dp above the bar. For example, a 56 px bar at density 2.0
                // gives a 72 px bottom margin.
                layoutParams.bottomMargin = bottomNavView.getHeight() + Math.round(8 * getResources().getDisplayMetrics().density);
                tLoadWarning.setLayoutParams(layoutParams);
            }
        });

        progressBarHolder = findViewById(R.id.ProgressBarHolder);
        tProgressBarText = findViewById(R.id.ProgressBarText);
        tProgressBarText.setTypeface(AppLib.typefaceBold);
        tProgressBarText.setText(getString(R.string.t_please_wait) + "\n" + getString(R.string.t_plan_being_created));
    }

    @Override
    public void onCompleted(View completeButton) {
        TestPlan testPlan = new TestPlan();
        testPlan.setName(dataPlanName);
        testPlan.setStatus(EnumTestPlanStatus.ACTIVE);
        // TestPlan stores its start in seconds, not milliseconds.
        testPlan.setDateStart(dataDateStart.getTimeInMillis() / 1000);
        testPlan.setWeekDays(dataLearningDays);
        testPlan.setLearningDaysCount(dataDuration);
        testPlan.setStrategy(dataStrategy);
        testPlan.setQuestionSets(dataQuestionSetList);

        createPlan(testPlan);
    }

    private void createPlan(final TestPlan testPlan) {
        // The overlay stays visible until the main-thread callback hides it.
        progressBarHolder.setVisibility(View.VISIBLE);

        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper()); //step1 -> create handler on main thread

        executor.execute(() -> {
            // step 2 -> execute the bg task
            testPlan.create();

            // Views, the result and finishing must be handled on the main thread, so the work
            // after create is posted back there.
            handler.post(() -> {
                // step 3 -> communicate back with the main thread
                progressBarHolder.setVisibility(View.GONE);
                NotificationEventReceiver.setupAlarm(AppLib.getContext());
                setResult(RESULT_OK);
                finishWithAnim();
            });
        });
        // The plan's task still runs; no other task comes, so the thread ends after it.
        executor.shutdown();
    }

    @Override
    public void onError(VerificationError verificationError) {
        ToastHandler.showToast(this, verificationError.getErrorMessage(), Toast.LENGTH_SHORT);
    }

    @Override
    public void onStepSelected(int newStepPosition) {
        currentStep = newStepPosition;
        updateLoadWarning();
    }

    public void updateLoadWarning() {
        // not yet loaded...
        if (tLoadWarning == null) return;
        int maxPerDay = 0;
        // Before the duration step, or while the start date or question sets are unset, maxPerDay
        // stays 0 and the warning is hidden.
        if (currentStep >= STEP_DURATION && dataDateStart != null && dataQuestionSetList != null) {
            maxPerDay = TestPlan.estimateMaxTestsPerDay(dataDateStart.getTimeInMillis(), dataLearningDays, dataDuration, dataStrategy, dataQuestionSetList.size());
        }
        // For example, an estimate of 6 tests a day exceeds 5 and shows the warning with that
        // number.
        if (maxPerDay > MANY_PER_DAY) {
            tLoadWarning.setText(getString(R.string.t_testplan_too_many_warning, maxPerDay));
            tLoadWarning.setVisibility(View.VISIBLE);
        } else {
            tLoadWarning.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReturn() {
        finish();
    }

    public void setDataQuestionSetList(List<QuestionSet> dataQuestionSetList) {
        this.dataQuestionSetList = dataQuestionSetList;
    }

    public List<QuestionSet> getDataQuestionSetList() {
        return dataQuestionSetList;
    }

    public Calendar getDataDateStart() {
        return dataDateStart;
    }

    public List<EnumDayOfWeek> getDataLearningDays() {
        return dataLearningDays;
    }

    public int getDataDuration() {
        return dataDuration;
    }

    public EnumStudyStrategy getDataStrategy() {
        return dataStrategy;
    }

    /**
     * Returns total tests, study days and estimated maximum tests per day, or three zeros when the
     * data is incomplete. For example, 4 sets over 10 study days give 40 tests with
     * EveryDayRepeatAll. Another strategy with an intensity coefficient of 3 gives 12, regardless
     * of the number of days.
     */
    public int[] planStats(EnumStudyStrategy strategy) {
        if (dataDateStart == null || dataQuestionSetList == null || strategy == null) return new int[]{0, 0, 0};
        int questionSetSize = dataQuestionSetList.size();
        int studyDays = TestPlan.countStudyDays(dataDateStart.getTimeInMillis(), dataLearningDays, dataDuration);
        int totalTests;
        if (strategy == EnumStudyStrategy.EveryDayRepeatAll) {
            totalTests = questionSetSize * studyDays;
        } else {
            totalTests = questionSetSize * strategy.getStudyIntensityCoef();
        }
        return new int[]{totalTests, studyDays, estimatePerDay(strategy)};
    }

    /**
     * Uses the strategy passed in, not the stored one, so a page can compare strategies before one
     * is chosen; it also ignores the current step.
     */
    public int estimatePerDay(EnumStudyStrategy strategy) {
        if (dataDateStart == null || dataQuestionSetList == null) return 0;
        return TestPlan.estimateMaxTestsPerDay(dataDateStart.getTimeInMillis(), dataLearningDays, dataDuration, strategy, dataQuestionSetList.size());
    }

    public boolean isDataByClasses() {
        return dataByClasses;
    }

    public void setDataByClasses(boolean dataByClasses) {
        this.dataByClasses = dataByClasses;
    }

    public void setDataDateStart(Calendar dataDateStart) {
        this.dataDateStart = dataDateStart;
    }

    public void setDataLearningDays(List<EnumDayOfWeek> dataLearningDays) {
        this.dataLearningDays = dataLearningDays;
    }

    public void setDataDuration(int dataDuration) {
        this.dataDuration = dataDuration;
    }

    public void setDataStrategy(EnumStudyStrategy dataStrategy) {
        this.dataStrategy = dataStrategy;
    }

    public void setDataPlanName(String dataPlanName) {
        this.dataPlanName = dataPlanName;
    }
}
