package com.zalladex.grammarlib.activity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.model.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @org.junit.Test
    public void runsATestFromItsFirstQuestionToItsResult() {
        Test test = new Test(EnumTestType.NORMAL, Collections.singletonList("math_add"), 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra(Constants.BUNDLE_OBJ_TEST, test);
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, intent).setup();
        TestActivity activity = controller.get();
        idle();
        // the host's part: the question page has loaded
        WebView page = activity.findViewById(R.id.WebViewQuestion);
        shadowOf(page).getWebViewClient().onPageFinished(page, "file:///android_asset/html/content.html");

        ViewGroup cards = activity.findViewById(R.id.ContChoiceCards);
        int cardQuestions = 0;
        for (int i = 0; i < 4; i++) {
            idle();
            boolean right = i % 2 == 0;
            int shown = activity.correctAnswerIndex - 1;
            int chosen = right ? shown : (shown + 1) % activity.shuffledAnswerIndices.size();
            if (cards.getVisibility() == View.VISIBLE) {
                cardQuestions++;
                cards.getChildAt(chosen).performClick();
            } else {
                activity.findViewById(activity.getResources().getIdentifier("Button" + (chosen + 1), "id",
                        activity.getPackageName())).performClick();
            }
            idle();
            TextView counter = activity.findViewById(right ? R.id.TextViewCorrectCountVal : R.id.TextViewErrorCountVal);
            assertEquals(String.valueOf(right ? i / 2 + 1 : (i + 1) / 2), counter.getText().toString());
        }
        assertEquals(1, cardQuestions);
        assertTrue(activity.isFinishing());

        Intent finished = shadowOf(activity).getNextStartedActivity();
        assertEquals(TestFinishedActivity.class.getName(), finished.getComponent().getClassName());
        Test result = (Test) finished.getSerializableExtra(Constants.BUNDLE_OBJ_TEST);
        assertEquals(2, result.getUserTest().getCorrectCount());
        TestFinishedActivity screen = Robolectric.buildActivity(TestFinishedActivity.class, finished).setup().get();
        assertEquals("2", ((TextView) screen.findViewById(R.id.TextViewResultErrors)).getText().toString());
        controller.destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
