package com.zalladex.grammarlib.model;

import android.content.Context;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.ContentLoader;
import com.zalladex.grammarlib.config.enums.EnumDayOfWeek;
import com.zalladex.grammarlib.config.enums.EnumStudyStrategy;
import com.zalladex.grammarlib.config.enums.EnumTestPlanStatus;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.db.TestPlanDAO;
import com.zalladex.grammarlib.db.TestPlanTestDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

public class TestPlan {

    private static final int WEEK_DAYS = 7;

    /**
     * Read once when the class loads, from the default locale at that moment.
     */
    private static boolean isFirstMonday = Calendar.getInstance().getFirstDayOfWeek() == Calendar.MONDAY;

    private String name;
    private EnumTestPlanStatus status; // status of the whole test plan (not of particular daily tests)

    private int learningDaysCount; // count of learning days the test plan should last for
    private EnumStudyStrategy strategy; // strategy of taking tests
    private int userId; // id of user the plan is made for
    private List<EnumDayOfWeek> weekDays; // week days at which study
    private long dateStart; // date should start on

    public TestPlan(){
        // The user id is taken at construction from AppLib.getAppUser().
        setUserId(AppLib.getAppUser().getId());
        weekDays = new ArrayList<EnumDayOfWeek>();

        this.tests = new ArrayList<TestPlanTest>();
    }

    public long getDateStart() {
        return dateStart;
    }

    public long getDateStartMilis() {
        return dateStart*1000;
    }

    /**
     * Takes seconds and stores seconds, truncated to local midnight in the default time zone.
     */
    public void setDateStart(long dateStart) {

        // dateStart should always be set to 00:00:00 values
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(dateStart*1000);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        this.dateStart = c.getTimeInMillis()/1000;
    }

    public List<EnumDayOfWeek> getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(List<EnumDayOfWeek> weekDays) {
        this.weekDays = weekDays;
    }

    public void create(){
        createTests();

        if (tests == null || tests.size() < 1) return;

        TestPlanDAO dao = new TestPlanDAO();
        // The plan row is inserted first because its generated id is needed as planId on every
        // test row. Nothing is written when no tests were created.
        dao.insert(this);
        setPlanId(dao.getLastPlanId());

        for (int i=0; i<tests.size(); i++){
            tests.get(i).setPlanId(planId);
        }

        TestPlanTestDAO ptDao = new TestPlanTestDAO();
        for (int i=0; i<tests.size(); i++){
            ptDao.insert(tests.get(i));
        }
    }


    public int getLearningDaysCount() {
        return learningDaysCount;
    }

    public void setLearningDaysCount(int learningDaysCount) {
        this.learningDaysCount = learningDaysCount;
    }

    public EnumStudyStrategy getStrategy() {
        return strategy;
    }

    public void setStrategy(EnumStudyStrategy strategy) {
        this.strategy = strategy;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EnumTestPlanStatus getStatus() {
        return status;
    }

    public void setStatus(EnumTestPlanStatus status) {
        this.status = status;
    }

    public int getPlanId() {
        return planId;
    }

    public void setPlanId(int planId) {
        this.planId = planId;
    }

    public long getDateCompletedMilis() {
        return dateCompleted*1000;
    }

    public long getDateCompleted() {
        return dateCompleted;
    }


    public void setDateCompleted(long dateCompleted) {
        this.dateCompleted = dateCompleted;
    }

    private void createTests() {
        // Distribute tests according to date and strategy
        // Iterate all learning days
        List<Long> studyDays = getStudyDays();
        // No chosen weekday falls within the learning days: there is nothing to plan.
        if (studyDays.isEmpty()) return;
        int count; // number of tests the strategy defines for all study days
        // Every set is repeated on each study day. Otherwise each set is taken
        // getStudyIntensityCoef() times across the whole plan.
        if (strategy == EnumStudyStrategy.EveryDayRepeatAll){
            // all tests for every study day
            count = studyDays.size()*questionSets.size();
        } else {
            // calculate the overall number of tests that should be taken
            count = strategy.getStudyIntensityCoef() * questionSets.size();
        }

        // calculate amount of tests per day
        int testsPerDay = count / studyDays.size();
        // The first `reminder` study days get one extra test. Example: 10 tests over 4 days gives
        // 3,3,2,2.
        int testsPerDayReminder = count % studyDays.size();

        int qsIndex = 0; // last question set index from which started last test set
        for (int i=0; i<studyDays.size(); i++)
        {
            // calculate the number of tests per study day
            int testsPerCurrentStudyDay = testsPerDay;
            if (testsPerDayReminder > 0){
                testsPerCurrentStudyDay++;
                testsPerDayReminder--;
            }

            // create test per test set in each study day
            for (int j=0; j<testsPerCurrentStudyDay; j++)
            {
                // go over all question sets in circle
                if (qsIndex==questionSets.size()) qsIndex=0;

                QuestionSet qs = questionSets.get(qsIndex);

                // create test
                TestPlanTest newTest = new TestPlanTest();
                newTest.setCode(qs.getCode());
                newTest.setTestName(qs.getName());
                newTest.setDateStart(studyDays.get(i));

                tests.add(newTest);

                qsIndex++;
            }
        }
    }

    private int planId;

    private long dateCompleted;



    /**
     * The day values are summed rather than OR-ed, so each day should appear only once in
     * weekDays.
     */
    public int getDaysBin()
    {
        int res = 0;
        for (int i=0; i<weekDays.size(); i++){
            res+=weekDays.get(i).getValueBin();
        }
        return res;
    }

    public void setDaysFromBin(int week_days)
    {
        weekDays = new ArrayList<EnumDayOfWeek>();
        // Bit i (from 1 up) maps to EnumDayOfWeek.values()[i-1], and bit 0 is ignored. daysCount
        // is the highest set bit's position plus one, so the loop reaches it. Example: 6 (binary
        // 110) gives daysCount 3, and bits 1 and 2 add values()[0] and values()[1].
        int daysCount = 32 - Integer.numberOfLeadingZeros(week_days);
        for (int i=1; i<daysCount; i++)
        {
            if ( ((week_days >> i) &1) == 1) weekDays.add(EnumDayOfWeek.values()[i-1]);
        }
    }

    public String getDaysShortString(Context c){
        String result = "";
        String week_days[] = c.getResources().getStringArray(R.array.CalendarShort);
        boolean hasFirstDaySunday = false;
        for (int i=0; i<weekDays.size(); i++){
            // value() follows Calendar.DAY_OF_WEEK (1 = Sunday), which is also the index base of
            // week_days. Sunday is held back so it can be appended last.
            if ( ( isFirstMonday && weekDays.get(i).value() == 1) ) hasFirstDaySunday = true;
            else {
                if (!result.equals("")) result+=",";
                result += week_days[weekDays.get(i).value() - 1];
            }
        }

        // with Monday as first day of week, Sunday is listed last
        if (hasFirstDaySunday) {
            if (!result.equals("")) result+=",";
            result += week_days[0];
        }

        return result;
    }

    private List<TestPlanTest> tests;

    private int testsCount;
    private int testsCompleted;
    private long testsMaxDateStart;

    public void loadTests(){
        TestPlanTestDAO ptDao = new TestPlanTestDAO();
        tests = ptDao.loadAll(planId, false, false);

    }

    public void loadInfoFromTests(){
        // tests must already be loaded. A test counts as completed once its test id is above 0.
        // testsMaxDateStart is in milliseconds and is 0 when there are no tests.
        testsCount = tests.size();
        int completedCount = 0;
        long maxDateStart = 0;
        for (int i=0; i<tests.size(); i++){
            if (tests.get(i).getTestId() > 0) completedCount++;
            if (tests.get(i).getDateStartMilis() > maxDateStart) maxDateStart = tests.get(i).getDateStartMilis();
        }

        testsCompleted = completedCount;
        testsMaxDateStart = maxDateStart;
    }


    public int getTestsCount() {
        return testsCount;
    }

    public int getTestsCompleted() {
        return testsCompleted;
    }

    public long getTestsMaxDateStart() {
        return testsMaxDateStart;
    }


    private List<QuestionSet> questionSets;

    public List<QuestionSet> getQuestionSets() {
        return questionSets;
    }

    public void setQuestionSets(List<QuestionSet> questionSets) {
        this.questionSets = questionSets;
    }

    // Count how many of learningDaysCount falls on one of weekDays starting from startDateMillis
    public static int countStudyDays(long startDateMillis, List<EnumDayOfWeek> weekDays, int learningDaysCount)
    {
        if (weekDays==null || weekDays.isEmpty() || learningDaysCount <= 0) return 0;

        int[] weekInts = new int[weekDays.size()];
        for (int i=0; i<weekDays.size(); i++){
            weekInts[i] = weekDays.get(i).value();
        }

        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(startDateMillis);

        int studyDaysCount = 0;
        for (int i=0; i<learningDaysCount; i++){
            if ( ArrayUtils.contains(weekInts, c.get(Calendar.DAY_OF_WEEK))) studyDaysCount++;
            c.add(Calendar.DATE, 1);
        }

        return studyDaysCount;
    }

    public static int estimateMaxTestsPerDay(long startDateMillis, List<EnumDayOfWeek> weekDays, int learningDaysCount, EnumStudyStrategy strategy, int qsCount)
    {
        if (weekDays==null || weekDays.isEmpty() || strategy==null || qsCount <= 0 || learningDaysCount <= 0) return 0;

        int[] weekInts = new int[weekDays.size()];
        for (int i=0; i<weekDays.size(); i++){
            weekInts[i] = weekDays.get(i).value();
        }

        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(startDateMillis);

        int studyDaysCount = 0;
        for (int i=0; i<learningDaysCount; i++){
            if ( ArrayUtils.contains(weekInts, c.get(Calendar.DAY_OF_WEEK))) studyDaysCount++;
            c.add(Calendar.DATE, 1);
        }

        if (studyDaysCount == 0) return 0;

        // With this strategy every set is taken on every study day.
        if (strategy == EnumStudyStrategy.EveryDayRepeatAll) return qsCount; // same as test set size

        int totalTestCount = strategy.getStudyIntensityCoef() * qsCount;

        // Integer ceiling matches the busiest day of createTests. Example: 10 tests over 4 days
        // gives 3.
        return (totalTestCount + studyDaysCount - 1) / studyDaysCount; // ceil
    }

    private List<Long> getStudyDays()
    {
        List<Long> studyDates = new ArrayList<Long>();
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(getDateStartMilis());
        Calendar endDate = new GregorianCalendar();
        endDate.setTimeInMillis(getDateStartMilis());
        endDate.add(Calendar.DATE, this.learningDaysCount);

        int[] weekInts = new int[weekDays.size()];
        for (int i=0; i<weekDays.size(); i++){
            weekInts[i] = weekDays.get(i).value();
        }

        // Iterates learningDaysCount calendar days from the start day. The returned dates are in
        // seconds.
        for (int i=0; i<this.learningDaysCount; i++){
            if (ArrayUtils.contains(weekInts, c.get(Calendar.DAY_OF_WEEK))){
                studyDates.add(c.getTimeInMillis() / 1000); // dates always absolute
            }
            c.add(Calendar.DATE, 1);
        }

        return studyDates;
    }

    public List<TestPlanTest> getTests() {
		return tests;
	}

    // ========= Plan-adjusting (reschedule / rename / delete) =========
    // Result of planning the remaining tests of a plan. Tests that already logged
    // a result are never replaced.
    public static class ReschedulePreview {
        public boolean valid;
        public int done;                 // tests already taken (kept as-is)
        /**
         * Only counted in tomorrow mode. These tests stay in keepIds and also reduce what each set
         * still needs.
         */
        public int keptToday;            // unfinished tests on today kept when not in today mode
        public int remaining;            // tests being redistributed (== newTests.size())
        public int studyDays;
        /**
         * In milliseconds, unlike the day values in seconds stored in newTests.
         */
        public long endMillis;
        public int maxPerDay;
        List<TestPlanTest> newTests = new ArrayList<TestPlanTest>();
        List<Integer> keepIds = new ArrayList<Integer>();
    }

    private static long startOfDaySec(long millis) {
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    // A test is done (kept untouched) once it logged a result.
    private static boolean isDone(TestPlanTest test) { return test.getTestId() > 0; }

    /**
     * Tests dated today are not counted as missed, only unfinished ones from earlier days. The
     * tests are loaded lazily when the list is empty.
     */
    public int getMissedTestsCount() {
        if (tests == null || tests.isEmpty()) loadTests();
        long today = startOfDaySec(System.currentTimeMillis());
        int missed = 0;
        for (TestPlanTest test : tests) {
            if (!isDone(test) && startOfDaySec(test.getDateStartMilis()) < today) missed++;
        }
        return missed;
    }

    // Plan the not-yet-done tests over the remaining window (looping the sets).
    // todayMode decides whether the new schedule may put tests on TODAY (true) or
    // starts from tomorrow (false). Done tests anywhere stay fixed; when starting
    // from tomorrow, already-planned unfinished tests on today are kept too.
    public ReschedulePreview previewReschedule(int days, List<EnumDayOfWeek> weekDays,
                                               EnumStudyStrategy strategy, boolean todayMode) {
        loadTests();
        ReschedulePreview p = new ReschedulePreview();
        long todayStart = startOfDaySec(System.currentTimeMillis());

        // codes→name, counts of kept tests per code, and codes already done today
        Map<String, String> codeToName = new LinkedHashMap<String, String>();
        Map<String, Integer> kept = new HashMap<String, Integer>();
        Set<String> todayDoneCodes = new HashSet<String>();
        for (TestPlanTest t : tests) {
            if (!codeToName.containsKey(t.getCode())) codeToName.put(t.getCode(), t.getTestName());
            long day = startOfDaySec(t.getDateStartMilis());
            if (isDone(t)) {
                p.done++;
                if (day == todayStart) todayDoneCodes.add(t.getCode());
            } else if (!todayMode && day == todayStart) {
                // tomorrow mode: today's unfinished tests are kept
                p.keptToday++;
            } else {
                // unfinished test to be replaced: neither counted nor kept
                continue;
            }
            // Only ids collected here survive deleteUnfinished in applyReschedule.
            p.keepIds.add(t.getId());
            // kept counts done tests plus, in tomorrow mode, today's unfinished ones. Both reduce
            // how many more tests each set needs below.
            kept.put(t.getCode(), (kept.get(t.getCode()) == null ? 0 : kept.get(t.getCode())) + 1);
        }

        // end date from "Learning days" = count of calendar days from the plan start;
        // study days are the chosen weekdays within the remaining part of that window
        Calendar window = new GregorianCalendar();
        window.setTimeInMillis(getDateStartMilis());
        // The window counts the start day itself. Example: 7 days from a Monday ends on the
        // following Sunday. A days value of 0 or less is treated as 1.
        window.add(Calendar.DATE, Math.max(days, 1) - 1);
        p.endMillis = window.getTimeInMillis();
        long endStart = startOfDaySec(p.endMillis);

        int[] weekInts = new int[weekDays.size()];
        for (int i = 0; i < weekDays.size(); i++) weekInts[i] = weekDays.get(i).value();
        List<Long> studyDays = new ArrayList<Long>();
        Calendar cur = new GregorianCalendar();
        // New tests start today (today mode) or tomorrow, but never before the plan's own start
        // day. The loop stores each day as its local midnight in seconds.
        cur.setTimeInMillis(Math.max(todayMode ? todayStart : (todayStart + 86400L),
                dateStart) * 1000);
        while (startOfDaySec(cur.getTimeInMillis()) <= endStart) {
            if (ArrayUtils.contains(weekInts, cur.get(Calendar.DAY_OF_WEEK))) {
                studyDays.add(startOfDaySec(cur.getTimeInMillis()));
            }
            cur.add(Calendar.DATE, 1);
        }
        p.studyDays = studyDays.size();

        if (strategy == EnumStudyStrategy.EveryDayRepeatAll) {
            // all sets, every study day; on today skip sets already done today
            for (Long day : studyDays) {
                int perDay = 0;
                for (Map.Entry<String, String> e : codeToName.entrySet()) {
                    if (day == todayStart && todayDoneCodes.contains(e.getKey())) continue;
                    p.newTests.add(newTest(e.getKey(), e.getValue(), day));
                    perDay++;
                }
                p.maxPerDay = Math.max(p.maxPerDay, perDay);
            }
            p.remaining = p.newTests.size();
            // This is false only when no study day is left and nothing was kept for today.
            p.valid = p.remaining > 0 || p.keptToday > 0 || studyDays.size() > 0;
            return p;
        }

        // other strategies: each set targeted coef times; loop sets for extra tests
        int coef = strategy.getStudyIntensityCoef();
        Map<String, Integer> need = new LinkedHashMap<String, Integer>();
        for (String code : codeToName.keySet()) {
            int done = kept.get(code) == null ? 0 : kept.get(code);
            need.put(code, Math.max(0, coef - done));
        }
        List<String> remaining = new ArrayList<String>();
        boolean any = true;
        // Round-robin over the sets in first-seen order, one test per set per pass, until every
        // need is used up. Example: need A=2, B=3 gives A,B,A,B,B, so repeats of one set are
        // spread apart.
        while (any) {
            any = false;
            for (Map.Entry<String, Integer> e : need.entrySet()) {
                if (e.getValue() > 0) {
                    remaining.add(e.getKey());
                    e.setValue(e.getValue() - 1);
                    any = true;
                }
            }
        }
        p.remaining = remaining.size();
        // Nothing left to take is still a valid result: applying it adds no tests and finishes the
        // plan.
        if (p.remaining == 0) { p.valid = true; return p; }
        // Work remains but no chosen weekday falls in the rest of the window, so there is nowhere
        // to put it.
        if (studyDays.isEmpty()) { p.valid = false; return p; }

        // Same split as createTests: the first `extra` days take one more. The sizes add up to
        // exactly remaining.size().
        int perDayBase = p.remaining / studyDays.size();
        int extra = p.remaining % studyDays.size();
        int idx = 0;
        for (Long day : studyDays) {
            int perDay = perDayBase + (extra > 0 ? 1 : 0);
            if (extra > 0) extra--;
            for (int i = 0; i < perDay && idx < remaining.size(); i++, idx++) {
                String code = remaining.get(idx);
                p.newTests.add(newTest(code, codeToName.get(code), day));
            }
            p.maxPerDay = Math.max(p.maxPerDay, perDay);
        }
        p.valid = true;
        return p;
    }

    private TestPlanTest newTest(String code, String name, long dateStartSec) {
        TestPlanTest t = new TestPlanTest();
        t.setPlanId(planId);
        t.setCode(code);
        t.setTestName(name);
        t.setDateStart(dateStartSec);
        return t;
    }

    // Apply a preview: replace all not-kept unfinished tests with the planned ones.
    public boolean applyReschedule(String name, int days, List<EnumDayOfWeek> weekDays,
                                   EnumStudyStrategy strategy, boolean todayMode) {
        // The preview is rebuilt from freshly loaded tests rather than reused, so the ids and new
        // tests match the database at apply time.
        ReschedulePreview p = previewReschedule(days, weekDays, strategy, todayMode);
        if (!p.valid) return false;
        // A blank or null name leaves the current name unchanged.
        if (name != null && name.trim().length() > 0) setName(name.trim());
        setLearningDaysCount(days);
        // A copy is stored, so later changes to the caller's list do not reach the plan.
        setWeekDays(new ArrayList<EnumDayOfWeek>(weekDays));
        setStrategy(strategy);
        // ACTIVE iff anything remains to be taken, otherwise FINISHED.
        if (p.remaining + p.keptToday > 0) {
            setStatus(EnumTestPlanStatus.ACTIVE);
            setDateCompleted(0);
        } else if (getStatus() != EnumTestPlanStatus.FINISHED) {
            setStatus(EnumTestPlanStatus.FINISHED);
            setDateCompleted(System.currentTimeMillis() / 1000);
        }
        TestPlanTestDAO ptDao = new TestPlanTestDAO();
        // Unfinished tests are deleted before the new ones are inserted, so rows kept for today
        // are not duplicated.
        ptDao.deleteUnfinished(planId, p.keepIds);
        for (TestPlanTest t : p.newTests) ptDao.insert(t);
        TestPlanDAO dao = new TestPlanDAO();
        dao.update(this);
        loadTests();
        return true;
    }

    public void rename(String name) {
        if (name == null || name.trim().length() == 0) return;
        setName(name.trim());
        new TestPlanDAO().update(this);
    }

    public void delete() {
        // Removes the plan row and then all its test rows, finished ones included.
        new TestPlanDAO().delete(planId);
        new TestPlanTestDAO().delete(planId);
    }

    public boolean hasActivePlan() {
        // Checks every stored plan, not this instance.
        List<TestPlan> list = new TestPlanDAO().loadAll(null);
        for(int i=0; i<list.size(); i++){
            if(list.get(i).getStatus() == EnumTestPlanStatus.ACTIVE) return true;
        }
        return false;
    }

    public void initFromTestResult(String testName, int grade, List<String> codes){
        this.setName(testName);
        this.setStatus(EnumTestPlanStatus.ACTIVE);
        Calendar currDate = new GregorianCalendar();
        currDate.add(Calendar.DATE, 1);
        this.setDateStart(currDate.getTimeInMillis() / 1000);
        this.setWeekDays(getAllWeekDays());

        // calcStrategy
        EnumStudyStrategy strategy = strategyForGrade(grade);
        // The intensity coefficient sets both the number of learning days and the number of tests
        // per set. Start is tomorrow on all seven days.
        this.setLearningDaysCount(strategy.getStudyIntensityCoef());
        this.setStrategy(strategy);

        List<QuestionSet> setQS = new ArrayList<QuestionSet>();
        for (String code : codes)
        {
            QuestionSet qs = ContentLoader.loadQuestionSetFromCode(code);
            // Codes whose question set cannot be loaded are dropped.
            if (qs != null) setQS.add(qs);
        }
        this.setQuestionSets(setQS);
    }

    // Study intensity for a result grade, scaled to the grading system's last index:
    //   score*2 <= max   -> TakeItEasy
    //   score*4 <= 3*max -> IKnowBasics
    //   else             -> NeverSeenIt
    static EnumStudyStrategy strategyForGrade(int grade) {
        int max = 5;
        // Any failure reading the grading system falls back to 5 grades.
        try { max = GradeManager.getGradingSystem().getGradesCount(); } catch (Exception ignored) {}
        if (max < 2) return EnumStudyStrategy.IKnowBasics; // too few grades to scale
        max -= 1;                                          // last grade index
        int score = Math.max(0, Math.min(grade - 1, max)); // result grade (1-based) -> index
        if (score * 2 <= max) return EnumStudyStrategy.TakeItEasy;
        if (score * 4 <= 3 * max) return EnumStudyStrategy.IKnowBasics;
        return EnumStudyStrategy.NeverSeenIt;
    }

    private List<EnumDayOfWeek> getAllWeekDays() {
        // Arrays.asList returns a fixed-size list, so adding to weekDays after setWeekDays with
        // this result throws UnsupportedOperationException.
        List<EnumDayOfWeek> daysOfWeek = Arrays.asList(EnumDayOfWeek.Sunday, EnumDayOfWeek.Monday, EnumDayOfWeek.Tuesday,
                EnumDayOfWeek.Wednesday, EnumDayOfWeek.Thursday, EnumDayOfWeek.Friday,
                EnumDayOfWeek.Saturday);
        return daysOfWeek;
    }

    public boolean checkQSAlreadyExists(List<String> qsExists)
    {
        TestPlanDAO dao = new TestPlanDAO();
        List<String> activePlanQS = dao.getAllQSInActivePlans();
        // Returns true if any given code appears in any active plan. An empty list gives false.
        for (String qs1 : qsExists)
        {
            for (String qs2 : activePlanQS)
            {
                if (qs1.equals(qs2)) return true;
            }
        }

        return false;
    }

    public void load(int planId) {
        TestPlanDAO dao = new TestPlanDAO();
        dao.load(planId, this);
    }
}
