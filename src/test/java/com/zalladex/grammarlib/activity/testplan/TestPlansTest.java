/*
 * Robolectric tests of test plans, covering the UI and the stored data. Plans are built either
 * through the creation wizard or through createPlan(), which stores a plan of math_add directly.
 * The tests then read back through TestPlanDAO or load() to check names, weekdays, scheduled test
 * dates, missed-test rescheduling, hiding finished plans and deletion. One test runs a plan's test
 * on the model and checks the list's progress and the stats screen. confirm() presses the positive
 * button of the latest dialog, and step() finds the wizard's fragments by tag.
 */
package com.zalladex.grammarlib.activity.testplan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.stepstone.stepper.StepperLayout;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.activity.stats.StatsTabsContainerActivity;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.enums.EnumDayOfWeek;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestPlan;
import com.zalladex.grammarlib.model.TestPlanTest;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestPlansTest {

	/**
	 * One day in milliseconds, used to shift dates and to bound the window of scheduled tests.
	 */
	private static final long DAY = 86400000L;

	@Before
	public void setUp() {
		// Hiding finished plans is switched off, so each test sees every plan unless it turns the
		// setting on itself.
		PrefManager.getInstance().setHideCompletedPlansEnabled(false);
		// the list ignores clicks within 500 ms of the clock's start
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
	}

	@org.junit.Test
	public void theWizardStoresThePlanWithItsTestsOnTheChosenDays() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clickMenuItem(R.id.action_test_plans);
		assertEquals(TestPlanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		TestPlanCreateWizardActivity wizard = Robolectric.buildActivity(TestPlanCreateWizardActivity.class).setup().get();
		StepperLayout stepper = wizard.findViewById(R.id.StepperLayout);
		((TestPlanCreateWizardStep1) step(wizard, 0)).adapter.setSelectedQuestionSets(Arrays.asList(
				ContentLoader.getQuestionSetDescriptorFromCode("math_add"), ContentLoader.getQuestionSetDescriptorFromCode("math_sub")));
		stepper.proceed();
		stepper.proceed(); // starts today
		// Unchecking these four leaves Monday, Wednesday and Friday, as the weekdays assertion
		// below expects.
		for (int id : new int[]{R.id.ChckTue, R.id.ChckThu, R.id.ChckSat, R.id.ChckSun}) {
			((CheckBox) step(wizard, 2).getView().findViewById(id)).setChecked(false);
		}
		stepper.proceed();
		((ListView) step(wizard, 3).getView().findViewById(R.id.ListViewOptions)).setItemChecked(0, true); // 7 days
		stepper.proceed();
		((ListView) step(wizard, 4).getView().findViewById(R.id.ListViewOptions)).setItemChecked(1, true); // TakeItEasy
		stepper.proceed();
		((EditText) step(wizard, 5).getView().findViewById(R.id.EditTextPlanName)).setText(" Week ");
		stepper.proceed();
		// Waits up to 200 rounds of 10 ms for the wizard to finish. Each round sleeps in real time
		// so work on other threads can move on, then runs whatever reached the main looper.
		for (int i = 0; i < 200 && !wizard.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());

		List<TestPlan> plans = new TestPlanDAO().loadAll(null);
		assertEquals(1, plans.size());
		TestPlan plan = plans.get(0);
		assertEquals("Week", plan.getName());
		assertEquals(EnumTestPlanStatus.ACTIVE, plan.getStatus());
		assertEquals(EnumStudyStrategy.TakeItEasy, plan.getStrategy());
		assertEquals(Arrays.asList(EnumDayOfWeek.Monday, EnumDayOfWeek.Wednesday, EnumDayOfWeek.Friday), plan.getWeekDays());
		plan.loadTests();
		// 2 sets taken twice each over the 3 study days of the week
		assertEquals(4, plan.getTests().size());
		long today = Helper.getTodayDateWithoutTime().getTime();
		for (TestPlanTest test : plan.getTests()) {
			// Each test must start inside the 7-day window that begins today and fall on Monday,
			// Wednesday or Friday.
			assertTrue(test.getDateStartMilis() >= today && test.getDateStartMilis() < today + 7 * DAY);
			int day = dayOfWeek(test.getDateStartMilis());
			assertTrue(day == Calendar.MONDAY || day == Calendar.WEDNESDAY || day == Calendar.FRIDAY);
		}
	}

	@org.junit.Test
	public void editingMovesTheRemainingTestsToTheNewDays() {
		// The plan covers 14 days on every weekday. Any 14 days in a row hold exactly two Mondays,
		// so two tests remain after the plan is cut to Mondays.
		TestPlan plan = createPlan(0, 14, EnumStudyStrategy.TakeItEasy);
		Intent intent = new Intent().putExtra(Constants.BUNDLE_PLAN_ID, plan.getPlanId());
		// The explicit component lets Robolectric build the edit screen from the intent that
		// carries the plan id.
		intent.setClassName("com.zalladex.grammarlib", TestPlanEditActivity.class.getName());
		TestPlanEditActivity edit = Robolectric.buildActivity(TestPlanEditActivity.class, intent).setup().get();
		((EditText) edit.findViewById(R.id.EditPlanName)).setText("Mondays");
		for (int id : new int[]{R.id.ChckTue, R.id.ChckWed, R.id.ChckThu, R.id.ChckFri, R.id.ChckSat, R.id.ChckSun}) {
			((CheckBox) edit.findViewById(id)).setChecked(false);
		}
		edit.findViewById(R.id.ButtonSavePlan).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		TestPlan saved = load(plan.getPlanId());
		assertEquals("Mondays", saved.getName());
		assertEquals(Arrays.asList(EnumDayOfWeek.Monday), saved.getWeekDays());
		assertEquals(2, saved.getTests().size());
		for (TestPlanTest test : saved.getTests()) assertEquals(Calendar.MONDAY, dayOfWeek(test.getDateStartMilis()));
	}

	@org.junit.Test
	public void missedTestsAreRescheduledFromTheList() {
		// 4 tests from 2 days ago, one a day: 2 missed
		TestPlan plan = createPlan(-2, 7, EnumStudyStrategy.NeverSeenIt);
		TestPlanActivity activity = Robolectric.buildActivity(TestPlanActivity.class).setup().get();
		TextView reschedule = activity.findViewById(R.id.TextViewRescheduleMissed);
		// The list's link states how many of the plan's tests were missed.
		assertEquals("Reschedule 2 missed", reschedule.getText().toString());
		reschedule.performClick();
		confirm();

		TestPlan saved = load(plan.getPlanId());
		// After rescheduling, nothing is missed, the test count stays at 4 and the link is hidden.
		assertEquals(0, saved.getMissedTestsCount());
		assertEquals(4, saved.getTests().size());
		assertEquals(View.GONE, activity.findViewById(R.id.TextViewRescheduleMissed).getVisibility());
	}

	@org.junit.Test
	public void aPlanWhoseWeekdaysFallOutsideItsDaysCreatesNothing() {
		TestPlan plan = new TestPlan();
		// setDateStart takes seconds. The start is one hour past today's midnight.
		plan.setDateStart((Helper.getTodayDateWithoutTime().getTime() + 3600000L) / 1000);
		List<EnumDayOfWeek> days = new ArrayList<>(Arrays.asList(EnumDayOfWeek.values()));
		// This comparison relies on value() using Calendar's weekday numbering. The plan's one
		// learning day falls on the weekday just removed, so no test date exists and create stores
		// nothing.
		days.removeIf(day -> day.value() == dayOfWeek(plan.getDateStartMilis()));
		plan.setWeekDays(days);
		plan.setLearningDaysCount(1);
		plan.setStrategy(EnumStudyStrategy.TakeItEasy);
		plan.setQuestionSets(Arrays.asList(ContentLoader.getQuestionSetDescriptorFromCode("math_add")));
		plan.create();
		assertTrue(new TestPlanDAO().loadAll(null).isEmpty());
	}

	@org.junit.Test
	public void finishedPlansAreHiddenWhenTheSettingIsOn() {
		TestPlan finished = createPlan(0, 7, EnumStudyStrategy.TakeItEasy);
		finished.setStatus(EnumTestPlanStatus.FINISHED);
		// The FINISHED status is written back through the DAO so the list reads it.
		new TestPlanDAO().update(finished);
		TestPlan active = createPlan(0, 7, EnumStudyStrategy.TakeItEasy);
		// The setting is turned on only after both plans exist, so only the active one may be
		// listed.
		PrefManager.getInstance().setHideCompletedPlansEnabled(true);
		List<TestPlan> shown = Robolectric.buildActivity(TestPlanActivity.class).setup().get().getTestPlans();
		assertEquals(1, shown.size());
		assertEquals(active.getPlanId(), shown.get(0).getPlanId());
	}

	@org.junit.Test
	public void deletingRemovesThePlanAndItsTests() {
		TestPlan plan = createPlan(0, 7, EnumStudyStrategy.TakeItEasy);
		TestPlanActivity activity = Robolectric.buildActivity(TestPlanActivity.class).setup().get();
		// Only one plan exists, so this delete link belongs to it.
		activity.findViewById(R.id.TextViewNavigDelete).performClick();
		confirm();

		assertTrue(new TestPlanDAO().loadAll(null).isEmpty());
		TestPlan deleted = new TestPlan();
		deleted.setPlanId(plan.getPlanId());
		// A fresh TestPlan with only the deleted id shows that none of its tests are left in
		// storage.
		deleted.loadTests();
		assertTrue(deleted.getTests().isEmpty());
		// With no plans left, the help block is shown.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ContTestPlanHelp).getVisibility());
	}

	@org.junit.Test
	public void todaysTestLaunchesATestThatCountsInTheListAndStats() {
		TestPlan plan = createPlan(0, 7, EnumStudyStrategy.EveryDayRepeatAll);
		ActivityController<TestPlanActivity> controller = Robolectric.buildActivity(TestPlanActivity.class).setup();
		TestPlanActivity activity = controller.get();
		assertEquals("0%", ((TextView) activity.findViewById(R.id.TextViewProgress)).getText().toString());
		activity.findViewById(R.id.TextViewNavigTests).performClick();
		// Idling lets the tests view appear before its launch button is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.NavigLaunchTest).performClick();

		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), started.getComponent().getClassName());
		Test test = (Test) started.getSerializableExtra(Constants.BUNDLE_OBJ_TEST);
		assertEquals(Arrays.asList("math_add"), test.getQuestionSetCodes());
		// The launched test is played on the model: each question is marked loaded and answered
		// correct until loadNextQuestion returns false, then stop(true) ends it.
		test.start();
		do {
			test.setQuestionLoaded();
			test.recordAnswer(1, true);
		} while (test.loadNextQuestion());
		test.stop(true);

		// The activity goes through stop and restart, which makes it read the plans again, as the
		// progress check after it shows.
		controller.pause().stop().restart().start().resume();
		// 1 of 7 tests taken
		assertEquals("14%", ((TextView) activity.findViewById(R.id.TextViewProgress)).getText().toString());
		// A test id above 0 shows the plan's first test is now linked to the finished test.
		assertTrue(load(plan.getPlanId()).getTests().get(0).getTestId() > 0);

		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		activity.findViewById(R.id.TextViewNavigStats).performClick();
		StatsTabsContainerActivity stats = Robolectric.buildActivity(StatsTabsContainerActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("1 of 7 tests taken", ((TextView) stats.findViewById(R.id.TextViewStatsTests)).getText().toString());
		assertEquals("Errors: 0", ((TextView) stats.findViewById(R.id.TextViewStatsErrors)).getText().toString());
	}

	/** A plan of math_add starting days from today on every day of the week. */
	static TestPlan createPlan(int startDays, int days, EnumStudyStrategy strategy) {
		TestPlan plan = new TestPlan();
		plan.setName("Plan");
		plan.setStatus(EnumTestPlanStatus.ACTIVE);
		// startDays shifts today's midnight by whole days before the extra hour, e.g. -2 gives two
		// days ago at 01:00. The result is stored in seconds.
		plan.setDateStart((Helper.getTodayDateWithoutTime().getTime() + startDays * DAY + 3600000L) / 1000);
		plan.setWeekDays(new ArrayList<>(Arrays.asList(EnumDayOfWeek.values())));
		plan.setLearningDaysCount(days);
		plan.setStrategy(strategy);
		plan.setQuestionSets(Arrays.asList(ContentLoader.getQuestionSetDescriptorFromCode("math_add")));
		// create() stores the plan together with its scheduled tests, which the tests read back
		// through load().
		plan.create();
		return plan;
	}

	/**
	 * Loads the plan row and then its tests, so callers get both.
	 */
	private static TestPlan load(int planId) {
		TestPlan plan = new TestPlan();
		plan.load(planId);
		plan.loadTests();
		return plan;
	}

	private static void confirm() {
		((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted before the caller checks its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment step(TestPlanCreateWizardActivity wizard, int position) {
		// The stepper's fragments are found under the tag "ms_step_" plus their position.
		return wizard.getSupportFragmentManager().findFragmentByTag("ms_step_" + position);
	}

	private static int dayOfWeek(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		// Uses the default time zone, the same reading of dates that the plan's weekdays are
		// checked against.
		return c.get(Calendar.DAY_OF_WEEK);
	}
}
