/*
 * Tests the question set list on MainActivity: how finished tests show as progress and grade in a
 * row, how a paid set stays locked until a purchase is seen, and how the start button needs a
 * checked set. Before each test the billing client's test purchases and PrefManager's paid
 * products are emptied, and the first-run pages are marked as shown. Each time a row is read it is
 * rebuilt through the adapter, so it reflects the state at that moment.
 */
package com.zalladex.grammarlib.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.dialog.DialogBuy;
import com.zalladex.grammarlib.activity.test.TestActivity;
import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.PrefManager;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.model.Test;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The main screen's list: content order is math_add, math_sub (free), math_shapes (free),
 * math_area (paid code math_full).
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionSetListTest {
    /**
     * Adapter positions, following the order in the class comment; math_shapes at position 2 is
     * not used.
     */
    private static final int ADD = 0, SUB = 1, AREA = 3;

    private ActivityController<MainActivity> controller;
    private ListView list;

    @Before
    public void setUp() {
        // No purchases of either type and none remembered in preferences, so math_area starts
        // locked.
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, Collections.emptyList());
        BillingClient.setTestPurchases(BillingClient.ProductType.SUBS, Collections.emptyList());
        PrefManager.getInstance().setPaidProductSKUs(new ArrayList<>());
        PrefManager.getInstance().setFRWShown(true); // the first-run pages would be the latest dialog
    }

    private void open() {
        // The controller is kept so that tests can pause and resume the screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        list = controller.get().findViewById(R.id.ListViewQuestionSets);
    }

    private View row(int position) {
        // Passing null asks the adapter for a new row rather than a recycled one.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Runs a math_add test of the given number of answers, with the first "wrong" of them recorded
     * as wrong (i >= wrong is false for them) and the rest as right. Only a test stopped with
     * finished true is saved, as the quit case below shows.
     */
    private static Test take(int answers, int wrong, boolean finished) {
        Test test = new Test(EnumTestType.NORMAL, Collections.singletonList("math_add"), 0);
        test.start();
        for (int i = 0; i < answers; i++) {
            // Every question goes through the same steps in order: loaded, answered, then the next
            // one loaded.
            test.setQuestionLoaded();
            test.recordAnswer(1, i >= wrong);
            test.loadNextQuestion();
        }
        test.stop(finished);
        return test;
    }

    @org.junit.Test
    public void finishedTestsShowAsTheSetsProgressAndGrade() {
        open();
        take(4, 1, true);
        take(2, 2, true);
        take(3, 3, false); // quit: not saved
        // Pausing and resuming makes the screen pick up the saved tests.
        controller.pause().resume(); // back on the main screen

        NumberProgressBar progress = row(ADD).findViewById(R.id.NumberProgressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Six answers over two tests count as four, so the two questions of the second test are
        // among the first test's four.
        assertEquals(4, progress.getProgress()); // distinct questions answered
        ImageView grade = row(ADD).findViewById(R.id.ImgGrade);
        assertEquals(View.VISIBLE, grade.getVisibility());
        // both finished tests: 6 answers, 3 wrong, 50 % is grade 3
        assertEquals(R.drawable.grade_3, shadowOf(grade.getDrawable()).getCreatedFromResId());
        // math_sub has no finished tests, so its row hides the progress bar.
        assertEquals(View.GONE, row(SUB).findViewById(R.id.NumberProgressBar).getVisibility());
    }

    @org.junit.Test
    public void paidSetsAreLockedUntilOwnedAndALockedOneOffersToBuy() throws Exception {
        open();
        assertEquals(View.VISIBLE, row(ADD).findViewById(R.id.ChkQuestionSet).getVisibility());
        View area = row(AREA);
        assertEquals(View.VISIBLE, area.findViewById(R.id.ImgCart).getVisibility());
        // A locked set shows the cart and makes its checkbox INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, area.findViewById(R.id.ChkQuestionSet).getVisibility());

        // Clicking a locked row opens DialogBuy instead of checking the set.
        list.performItemClick(area, AREA, AREA);
        DialogBuy buy = (DialogBuy) ShadowDialog.getLatestDialog();
        assertTrue(buy.isShowing());
        buy.dismiss();

        // A lifetime purchase of math_full unlocks math_area; idling lets the screen take in the
        // new purchase before the row is rebuilt.
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, Collections.singletonList(
                new Purchase("{\"productId\":\"math_full_lifetime\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true,\"purchaseTime\":1}", "")));
        shadowOf(Looper.getMainLooper()).idle();
        area = row(AREA);
        assertEquals(View.INVISIBLE, area.findViewById(R.id.ImgCart).getVisibility());
        assertEquals(View.VISIBLE, area.findViewById(R.id.ChkQuestionSet).getVisibility());
    }

    @org.junit.Test
    public void startNeedsACheckedSetAndStartsATestOfTheCheckedSets() {
        open();
        View start = controller.get().findViewById(R.id.ButtonStartTest);
        start.performClick();
        // With nothing checked, the button only shows a toast and starts nothing.
        assertEquals(controller.get().getString(R.string.msg_no_question_set_selected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // Clicking the checkbox of a freshly built row is enough to select math_sub for the start
        // button.
        row(SUB).findViewById(R.id.ChkQuestionSet).performClick();
        start.performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), intent.getComponent().getClassName());
        // The Test travels as a Serializable extra under BUNDLE_OBJ_TEST.
        Test test = (Test) intent.getSerializableExtra(Constants.BUNDLE_OBJ_TEST);
        assertEquals(Collections.singletonList("math_sub"), test.getQuestionSetCodes());
    }
}
