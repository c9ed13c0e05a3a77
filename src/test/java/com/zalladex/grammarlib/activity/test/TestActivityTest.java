/*
 * Robolectric tests that drive TestActivity through a "math_add" test of four questions. start()
 * builds the activity and fires onPageFinished on the question WebView's client, because the page
 * is not loaded for real. answer() taps either the correct choice or the one after it, on the
 * choice cards when they are visible and otherwise on the numbered buttons. idle() moves the main
 * looper's clock so the activity's delayed steps and dialogs run. The tests check the counters,
 * both finish screens, the quit dialog and the bug-report mail.
 */
package com.zalladex.grammarlib.activity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.placement.PlacementTestFinishedActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.grade.GradeManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.model.Question;
import com.zalladex.grammarlib.model.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @org.junit.Test
    public void runsATestFromItsFirstQuestionToItsResult() {
        ActivityController<TestActivity> controller = start();
        TestActivity activity = controller.get();
        ViewGroup cards = activity.findViewById(R.id.ContChoiceCards);
        assertEquals(View.GONE, activity.findViewById(R.id.ImageCalculator).getVisibility()); // math_add has none
        int cardQuestions = 0, swipeQuestions = 0;
        // Even i is answered right and odd i wrong. The counters then read correct 1, errors 1,
        // correct 2, errors 2, which matches i/2+1 for a right answer and (i+1)/2 for a wrong one.
        for (int i = 0; i < 4; i++) {
            boolean right = i % 2 == 0;
            cardQuestions += cards.getVisibility() == View.VISIBLE ? 1 : 0;
            swipeQuestions += activity.findViewById(R.id.ContSwipeHint).getVisibility() == View.VISIBLE ? 1 : 0;
            answer(activity, right);
            // Five seconds lets the activity's delayed work after an answer run before the counter
            // is read.
            idle(5000);
            TextView counter = activity.findViewById(right ? R.id.TextViewCorrectCountVal : R.id.TextViewErrorCountVal);
            assertEquals(String.valueOf(right ? i / 2 + 1 : (i + 1) / 2), counter.getText().toString());
        }
        // Card and swipe visibility is sampled before each answer, so each count is the number of
        // questions shown in that form.
        assertEquals(1, cardQuestions);
        assertEquals(1, swipeQuestions);
        // After the fourth answer the activity finishes by itself and starts TestFinishedActivity
        // with the result.
        assertTrue(activity.isFinishing());

        Intent finished = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestFinishedActivity.class.getName(), finished.getComponent().getClassName());
        Test result = (Test) finished.getSerializableExtra(Constants.BUNDLE_OBJ_TEST);
        assertEquals(2, result.getUserTest().getCorrectCount());
        TestFinishedActivity screen = Robolectric.buildActivity(TestFinishedActivity.class, finished).setup().get();
        // With 2 of 4 correct, the result screen shows 2 errors and the grade that getGrade(2, 4)
        // gives.
        assertEquals("2", ((TextView) screen.findViewById(R.id.TextViewResultErrors)).getText().toString());
        assertEquals(GradeManager.getGradingSystem().getGrade(2, 4).getName(),
                ((TextView) screen.findViewById(R.id.TextViewResultGrade)).getText().toString());
        controller.destroy();
    }

    @org.junit.Test
    public void aPlacementTestEndsOnThePlacementResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra(Constants.BUNDLE_OBJ_TEST,
                new Test(EnumTestType.PLACEMENT, Collections.singletonList("math_add"), 0));
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        // Stopping a PLACEMENT test has to route to the placement result screen instead of
        // TestFinishedActivity.
        activity.stop();
        Intent finished = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlacementTestFinishedActivity.class.getName(), finished.getComponent().getClassName());
        PlacementTestFinishedActivity screen = Robolectric.buildActivity(PlacementTestFinishedActivity.class, finished).setup().get();
        assertEquals(screen.getString(R.string.t_placement_test_finished),
                ((TextView) screen.findViewById(R.id.TextViewResultTitle)).getText().toString());
    }

    @org.junit.Test
    public void backAsksWhetherToQuit() {
        ActivityController<TestActivity> controller = start();
        TestActivity activity = controller.get();
        // The first back press is cancelled with the negative button and must leave the activity
        // running. The second is confirmed with the positive button and must finish it.
        activity.onBackPressed();
        idle(500);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(500);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle(500);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(500);
        assertTrue(activity.isFinishing());
        controller.destroy();
    }

    @org.junit.Test
    public void reportedBugNamesTheQuestionAndTheLastAnswer() {
        ActivityController<TestActivity> controller = start();
        TestActivity activity = controller.get();
        // The question is taken before answering, since answering may move the test on to the next
        // one.
        Question question = activity.getTest().getCurrentQuestion();
        answer(activity, true);
        idle(400);
        activity.findViewById(R.id.ImageBug).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(AppLib.COMPANY_EMAIL_ADDRESS, mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Question: " + question.getId() + "\n"));
        // getCorrect() is 1-based, hence the -1. The right option was chosen, so "My answer" must
        // carry that option's text.
        assertTrue(text, text.contains("My answer: " + Test.getAnswerText(question.getOptions().get(question.getCorrect() - 1)) + "\n"));
        controller.destroy();
    }

    private static ActivityController<TestActivity> start() {
        Test test = new Test(EnumTestType.NORMAL, Collections.singletonList("math_add"), 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra(Constants.BUNDLE_OBJ_TEST, test);
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, intent).setup();
        idle(1000);
        // the host's part: the question page has loaded
        WebView page = controller.get().findViewById(R.id.WebViewQuestion);
        // The client is read from the WebView's shadow, which makes the activity's own
        // onPageFinished run as if the content page had loaded.
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/html/content.html");
        idle(1000);
        return controller;
    }

    // taps the right answer, or the one after it, as a card or a button
    private static void answer(TestActivity activity, boolean right) {
        // correctAnswerIndex is 1-based, so shown is the 0-based position. A wrong pick wraps at
        // the end: with 4 answers and shown 3, (3+1)%4 gives 0.
        int shown = activity.correctAnswerIndex - 1;
        int chosen = right ? shown : (shown + 1) % activity.shuffledAnswerIndices.size();
        ViewGroup cards = activity.findViewById(R.id.ContChoiceCards);
        if (cards.getVisibility() == View.VISIBLE) {
            cards.getChildAt(chosen).performClick();
        } else {
            // The buttons are found by name through getIdentifier as Button1, Button2 and so on,
            // hence chosen+1.
            activity.findViewById(activity.getResources().getIdentifier("Button" + (chosen + 1), "id",
                    activity.getPackageName())).performClick();
        }
    }

    private static void idle(long ms) {
        // idleFor moves the paused main looper's clock forward by ms and runs every task due by
        // then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
