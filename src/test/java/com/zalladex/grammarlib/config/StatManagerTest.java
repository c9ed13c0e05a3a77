package com.zalladex.grammarlib.config;

import static org.junit.Assert.assertEquals;

import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.model.StatTest;
import com.zalladex.grammarlib.model.Test;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatManagerTest {

    private static void take(int answers, int wrong, boolean completed) {
        Test test = new Test(EnumTestType.NORMAL, Collections.singletonList("math_add"), 0);
        test.start();
        for (int i = 0; i < answers; i++) {
            test.setQuestionLoaded();
            test.recordAnswer(1, i >= wrong);
            test.loadNextQuestion();
        }
        test.stop(completed);
    }

    @org.junit.Test
    public void finishedTestsAreSavedAndSummedPerQuestionSet() {
        take(4, 1, true);
        take(2, 1, true);
        take(3, 3, false);

        List<StatTest> stats = new StatManager().loadQuestionSetStatsSummary().getTestStats();
        assertEquals(1, stats.size());
        StatTest add = stats.get(0);
        assertEquals("math_add", add.getQuestionSet().getCode());
        assertEquals(6, add.getQuestionCount());
        assertEquals(2, add.getErrors());
        assertEquals(4, add.getUniqueQuestionCount());
    }
}
