/*
 * Builds the day's quest list from two sources: study-plan tests read through TestPlanTestDAO, and
 * recommendation rows stored through DailyQuestDAO. Each becomes a DailyQuestSlot holding a
 * TestRecommendation, a completed flag and a test id. prepareTodayIfNeeded runs once per calendar
 * day, tracked by a date string in PrefManager, and collects plan codes first so recommendation
 * rows taken from TestRecommendationBuilder skip them. Recommendation slots are capped at the
 * preference maximum minus the plan-test count, and question metadata comes from ContentLoader.
 */
package com.zalladex.grammarlib.config;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.db.DailyQuestDAO;
import com.zalladex.grammarlib.db.TestPlanTestDAO;
import com.zalladex.grammarlib.lib.Helper;
import com.zalladex.grammarlib.model.DailyQuest;
import com.zalladex.grammarlib.model.QuestionSet;
import com.zalladex.grammarlib.model.TestPlanTest;
import com.zalladex.grammarlib.model.TestRecommendation;
import com.zalladex.grammarlib.model.TestRecommendationBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shared logic for Daily Quest.
 */
public class DailyQuestManager {

    /**
     * Lazily created singleton; the instance holds no state, and every call reads the DAOs and
     * preferences afresh.
     */
    private static DailyQuestManager instance;
    private DailyQuestManager() {}

    public static synchronized DailyQuestManager getInstance() {
        if (instance == null) instance = new DailyQuestManager();
        return instance;
    }

    /**
     * Returns true if there is at least one quest (plan or recommended) for today.
     */
    public boolean hasAnyQuest() {
        // Returns true as soon as one source has something, checking plan tests, then the
        // builder's in-memory count, then persisted rows for today.
        if (hasAnyPlanTestToday()) return true;
        if (TestRecommendationBuilder.getInstance().getCount() > 0) return true;
        return !new DailyQuestDAO().loadAllToday().isEmpty();
    }

    /** Remaining (non-completed) quest count for today. */
    public int getPendingCount() {
        // planCount is taken from getTests4TodayCount as is, while the cap subtracts the number of
        // tests loadAll(0, true, true) returns. Example: a maximum of 5 with 2 loaded plan tests
        // leaves 3; if 2 of the first 3 rows are open and planCount is 1, the result is 3.
        TestPlanTestDAO planDao = new TestPlanTestDAO();
        int planCount = planDao.getTests4TodayCount();
        List<TestPlanTest> planLoaded = planDao.loadAll(0, true, true);
        int loadedPlanCount = planLoaded == null ? 0 : planLoaded.size();
        int remaining = PrefManager.getInstance().getDailyQuestMaxRecommendations() - loadedPlanCount;
        if (remaining <= 0) return planCount;
        List<DailyQuest> recommended = new DailyQuestDAO().loadAllToday();
        int recCount = 0;
        // Only the first `remaining` rows are counted, the same cap loadRecommendedSlots applies
        // with subList.
        for (int i = 0; i < recommended.size() && i < remaining; i++) {
            if (!recommended.get(i).isCompleted()) recCount++;
        }
        return planCount + recCount;
    }

    /**
     * On the first call of each calendar day, unless the recommendation builder is still
     * running, records today as "prepared" and populates the {@link DailyQuest} table
     * for today from the builder's results if no rows exist yet.
     *
     * @return {@code true} if recommended quest slots are available after preparation.
     */
    public boolean prepareTodayIfNeeded() {
        // Locale.US keeps the yyyyMMdd digits ASCII whatever the device locale, so the stored date
        // compares reliably.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (today.equals(PrefManager.getInstance().getDailyQuestPreparedDate()))
            return false;

        // Returning before the date is saved lets a later call retry once the builder finishes.
        if (TestRecommendationBuilder.getInstance().isBuilding()) return false;

        // Marked as prepared before generation, so a day on which rows already exist or nothing is
        // generated is not retried.
        PrefManager.getInstance().setDailyQuestPreparedDate(today);

        // If rows already exist for today, skip generation
        List<DailyQuest> existing = new DailyQuestDAO().loadAllToday();
        if (existing != null && !existing.isEmpty()) return false;

        // Generate recommendation rows, skipping codes covered by plan tests
        List<String> planCodes = new ArrayList<>();
        // Holds codes only for plan tests whose question set loaded, because buildPlanSlot drops
        // the others.
        for (DailyQuestSlot ps : loadPlanSlots()) {
            if (ps.rec != null) planCodes.add(ps.rec.getCode());
        }
        // No rows exist for today at this point, so this call generates and persists them; it
        // returns false when the cap leaves no room.
        List<DailyQuestSlot> recs = loadRecommendedSlots(planCodes);
        return recs != null && !recs.isEmpty();
    }

    /** Loads today's plan tests as slots. */
    public List<DailyQuestSlot> loadPlanSlots() {
        List<DailyQuestSlot> result = new ArrayList<>();
        TestPlanTestDAO planDao = new TestPlanTestDAO();
        List<TestPlanTest> planTests = planDao.loadAll(0, true, true);
        if (planTests == null || planTests.isEmpty()) return result;
        for (TestPlanTest tpt : planTests) {
            DailyQuestSlot slot = buildPlanSlot(tpt);
            if (slot != null) result.add(slot);
        }
        return result;
    }

    /**
     * Returns up to {@link PrefManager#getDailyQuestMaxRecommendations()} minus the
     * number of plan tests as quest slots. Generates fresh recommendations if none exist yet.
     */
    public List<DailyQuestSlot> loadRecommendedSlots(List<String> planCodes) {
        // Example: a maximum of 5 with 2 plan codes allows 3 recommendation slots.
        int maxRecs = PrefManager.getInstance().getDailyQuestMaxRecommendations()
                - (planCodes != null ? planCodes.size() : 0);
        if (maxRecs <= 0) return new ArrayList<>();

        DailyQuestDAO questDao = new DailyQuestDAO();
        List<DailyQuest> dailyQuests = questDao.loadAllToday();
        // Existing rows are reused as they are; generation happens only when today has none.
        if (dailyQuests.isEmpty()) {
            // Generate and persist today's recommendations
            dailyQuests = generateAndPersistRecommendedRows(questDao, planCodes);
        }
        List<DailyQuestSlot> result = new ArrayList<>();
        for (DailyQuest q : dailyQuests) {
            TestRecommendation rec = buildRecommendationFromRow(q);
            if (rec != null) {
                result.add(new DailyQuestSlot(rec, q.isCompleted(), q.getTestId()));
            }
        }
        // The cap is applied after conversion, so rows whose code has no descriptor are dropped
        // before counting; subList returns a view of result.
        return result.size() > maxRecs ? result.subList(0, maxRecs) : result;
    }

    // private helpers

    private boolean hasAnyPlanTestToday() {
        return new TestPlanTestDAO().getTests4TodayCount() > 0;
    }

    /**
     * Loads the full question set rather than the descriptor, and returns null when it cannot
     * load, which drops this plan test from the slots. The slot counts as completed once the plan
     * test has a positive test id.
     */
    private DailyQuestSlot buildPlanSlot(TestPlanTest tpt) {
        QuestionSet qs = ContentLoader.loadQuestionSetFromCode(tpt.getCode());
        if (qs == null) return null;
        TestRecommendation rec = new TestRecommendation(
                tpt.getTestName(),
                qs.getCategory(),
                qs.getCategoryId(),
                0,
                tpt.getCode(),
                QUESTION_COUNT,
                qs.getDescription(),
                REASON_STUDY_PLAN,
                false,
                qs.getPaidCode() != null && !qs.getPaidCode().equals("")
        );
        rec.setReasonType(TestRecommendation.ReasonType.STUDY_PLAN);
        rec.setTestPlanTestId(tpt.getId());
        boolean completed = tpt.getTestId() > 0;
        return new DailyQuestSlot(rec, completed, tpt.getTestId());
    }

    /**
     * Reads current recommendations from the builder and persists them as
     * {@link DailyQuest} rows for today, skipping codes already covered by plan tests.
     */
    private List<DailyQuest> generateAndPersistRecommendedRows(DailyQuestDAO dao, List<String> planCodes) {
        // Inserts one row per recommendation not covered by a plan code, dated at today's
        // midnight, then rereads today's rows so the result reflects what the DAO stored. The
        // reason is stored as a ReasonType ordinal, defaulting to EXTENSION, so reordering that
        // enum changes what stored rows mean.
        List<TestRecommendation> recs =
                TestRecommendationBuilder.getInstance().getRecommendations();
        if (recs == null || recs.isEmpty()) return new ArrayList<>();

        long todayMs = Helper.getTodayDateWithoutTime().getTime();
        for (TestRecommendation rec : recs) {
            if (planCodes != null && planCodes.contains(rec.getCode())) continue;
            DailyQuest q = new DailyQuest();
            q.setDate(todayMs);
            q.setCode(rec.getCode());
            q.setReason(rec.getReasonType() != null
                    ? rec.getReasonType().ordinal()
                    : TestRecommendation.ReasonType.EXTENSION.ordinal());
            q.setCategoryId(rec.getCategoryId());
            q.setCategoryIdType(rec.getCategoryIdType());
            q.setCompleted(false);
            q.setCompletedAt(0L);
            q.setTestId(0);
            dao.insert(q);
        }
        return dao.loadAllToday();
    }

    /**
     * Uses the descriptor map rather than loading the whole set. CORRECTION rows get the short
     * correction text and any other reason gets the extension text. The stored reason must be a
     * valid ReasonType ordinal, since it indexes values().
     */
    private TestRecommendation buildRecommendationFromRow(DailyQuest q) {
        if (q.getCode() == null) return null;
        QuestionSet qs = ContentLoader.getQuestionSetDescriptorFromCode(q.getCode());
        if (qs == null) return null;
        int stringRes = (q.getReason() == TestRecommendation.ReasonType.CORRECTION.ordinal())
                ? R.string.t_recommendation_reason_correction_short
                : R.string.t_recommendation_reason_extension;
        String reason = AppLib.getContext().getString(stringRes);
        TestRecommendation rec = new TestRecommendation(
                qs.getName(),
                qs.getCategory(),
                q.getCategoryId(),
                q.getCategoryIdType(),
                qs.getCode(),
                QUESTION_COUNT,
                qs.getDescription(),
                reason,
                false,
                qs.getPaidCode() != null && !qs.getPaidCode().equals("")
        );
        rec.setReasonType(TestRecommendation.ReasonType.values()[q.getReason()]);
        return rec;
    }

    /**
     * Every slot built here requests 10 questions.
     */
    public static final int    QUESTION_COUNT  = 10;
    /**
     * Plan slots carry this fixed reason string, while recommendation slots get a localized one.
     */
    public static final String REASON_STUDY_PLAN = "study_plan";

    /**
     * Immutable holder passed to callers. testId is the linked test id, and rows inserted here
     * start with 0.
     */
    public static class DailyQuestSlot {
        public final TestRecommendation rec;
        public final boolean completed;
        public final int testId;

        DailyQuestSlot(TestRecommendation rec, boolean completed, int testId) {
            this.rec = rec;
            this.completed = completed;
            this.testId = testId;
        }
    }
}
