/*
 * Robolectric test that a finished test feeds the streak. It opts in to streaks, runs a NORMAL
 * "math_add" test in TestActivity and ends it through the activity's stop. It then expects today
 * marked done, a one-day streak, and points for the first badge plus one test.
 */
package com.zalladex.grammarlib.activity.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zalladex.grammarlib.config.Constants;
import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.enums.EnumStreakBadge;
import com.zalladex.grammarlib.config.enums.EnumTestType;
import com.zalladex.grammarlib.model.Test;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FinishedTestStreakTest {

    @org.junit.Test
    public void aFinishedTestCountsForTheStreakAndEarnsPoints() {
        StreakManager sm = StreakManager.getInstance();
        sm.reload();
        sm.optIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)
                .putExtra(Constants.BUNDLE_OBJ_TEST, new Test(EnumTestType.NORMAL, Collections.singletonList("math_add"), 0));
        TestActivity activity = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        // No question is answered before stop, yet the assertions below expect the test to count
        // for today.
        activity.stop();
        assertTrue(sm.hasCompletedTestToday());
        assertEquals(1, sm.getCurrentStreakDays());
        // The first completed test both earns the one-day badge bonus and adds POINTS_PER_TEST, so
        // the total is the sum of the two.
        assertEquals(EnumStreakBadge.DAYS_1.bonusPoints + StreakManager.POINTS_PER_TEST, sm.getStreakPoints());
    }
}
