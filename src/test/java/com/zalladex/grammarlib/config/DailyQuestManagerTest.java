/*
 * Checks that DailyQuestManager prepares the day's quests at most once per day, and builds them
 * from the recommendations that finished tests leave. The first call prepares nothing because
 * there is nothing to recommend. A second call on the same day, after a failed answer, also
 * prepares nothing. Only after the stored prepared date is moved back does a call fill
 * DailyQuestDAO with a quest for the failed set.
 */
package com.zalladex.grammarlib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.db.DailyQuestDAO;
import com.zalladex.grammarlib.model.DailyQuest;
import com.zalladex.grammarlib.model.Test;
import com.zalladex.grammarlib.model.TestRecommendation;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyQuestManagerTest {

    @org.junit.Test
    public void todaysQuestsArePreparedOnceADayFromTheRecommendations() {
        DailyQuestManager quests = DailyQuestManager.getInstance();
        // nothing to recommend yet, and today counts as prepared
        assertFalse(quests.prepareTodayIfNeeded());

        // A one-question NORMAL test on math_add with one wrong answer. setQuestionLoaded has to
        // come before recordAnswer, or the answer is not counted (see TestOrderAndScoringTest).
        Test test = new Test(EnumTestType.NORMAL, Collections.singletonList("math_add"), 1);
        test.start();
        test.setQuestionLoaded();
        test.recordAnswer(1, false);
        test.stop(true);
        assertFalse(quests.prepareTodayIfNeeded());
        assertTrue(new DailyQuestDAO().loadAllToday().isEmpty());

        // Any stored prepared date other than today makes the next call prepare again; a date long
        // past is used here.
        PrefManager.getInstance().setDailyQuestPreparedDate("20000101");
        assertTrue(quests.prepareTodayIfNeeded());
        List<DailyQuest> today = new DailyQuestDAO().loadAllToday();
        assertEquals("math_add", today.get(0).getCode());
        // The wrong answer yields a CORRECTION recommendation, stored by its enum ordinal.
        assertEquals(TestRecommendation.ReasonType.CORRECTION.ordinal(), today.get(0).getReason());
        // The pending count is capped by the preference's maximum, so it is the smaller of the
        // two.
        assertEquals(Math.min(today.size(), PrefManager.getInstance().getDailyQuestMaxRecommendations()),
                quests.getPendingCount());
    }
}
