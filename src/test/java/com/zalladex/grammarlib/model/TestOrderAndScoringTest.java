/*
 * Checks model Test over the bundled math_add and math_sub sets. It checks how many questions are
 * drawn, that each is asked once in step order with the previous one kept, and which answers and
 * how much time count toward the UserTest result. Answers count only after setQuestionLoaded, only
 * the first per question, and never after stop. The duration follows the main looper's clock and
 * stops at stop.
 */
package com.zalladex.grammarlib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalladex.grammarlib.config.enums.EnumTestType;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TestOrderAndScoringTest {

    private static final List<String> SETS = Arrays.asList("math_add", "math_sub");

    @org.junit.Test
    public void asksEachDrawnQuestionOnceThenEnds() {
        // A limit of 0 draws every question of both sets, 8 here; a limit of 5 draws 5.
        assertEquals(8, new Test(EnumTestType.NORMAL, SETS, 0).getQuestionCount());
        Test test = new Test(EnumTestType.NORMAL, SETS, 5);
        assertEquals(5, test.getQuestionCount());
        test.start();
        Set<Question> asked = new HashSet<>();
        Question previous = null;
        do {
            // Each pass checks that the question comes from one of the sets and was not seen
            // before. getStep must be its 0-based index, and getPrevQuestion the question of the
            // pass before (null on the first).
            Question question = test.getCurrentQuestion();
            assertTrue(SETS.contains(question.getQuestionSetCode()));
            assertTrue(asked.add(question));
            assertEquals(asked.size() - 1, test.getStep());
            assertSame(previous, test.getPrevQuestion());
            previous = question;
        } while (test.loadNextQuestion());
        assertEquals(5, asked.size());
        test.stop(true);
        // After stop, the step equals the number asked, 5, and there is no current question.
        assertEquals(5, test.getStep());
        assertNull(test.getCurrentQuestion());
    }

    @org.junit.Test
    public void countsTheFirstAnswerToEachShownQuestionAndTheTimeTaken() {
        Test test = new Test(EnumTestType.NORMAL, Collections.singletonList("math_add"), 3);
        test.start();
        test.recordAnswer(1, true); // not shown yet
        // Question 1 gets a correct answer, question 2 a wrong one, and question 3 none.
        test.setQuestionLoaded();
        test.recordAnswer(1, true);
        test.recordAnswer(2, false); // answered already
        test.loadNextQuestion();
        test.setQuestionLoaded();
        test.recordAnswer(2, false);
        // Idling the looper for 7 s moves Robolectric's clock, and the running duration follows
        // it. The 5 s after stop add nothing, so both duration values stay 7000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(7000, test.getUserTest().getCurrentDurationMS());
        test.loadNextQuestion();
        test.setQuestionLoaded();
        test.stop(true);
        test.recordAnswer(1, true); // the test is over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        UserTest result = test.getUserTest();
        // The unanswered third question counts as neither correct nor wrong.
        assertEquals(1, result.getCorrectCount());
        assertEquals(1, result.getErrorCount());
        assertEquals(7000, result.getDuration());
        assertEquals(7000, result.getCurrentDurationMS());
    }
}
