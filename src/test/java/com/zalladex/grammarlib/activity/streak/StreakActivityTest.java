/*
 * Robolectric tests of the streak screen, driven through the StreakManager singleton. The first
 * test opens the screen from the plans screen's menu and taps its start button. It expects the
 * user opted in, the button gone and the unique work "streak_daily_reminder" enqueued. The second
 * test launches the screen with the reactivate extra over an expired streak and expects the status
 * back to INACTIVE. Each test calls reload on the singleton before changing or reading it.
 */
package com.zalladex.grammarlib.activity.streak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.testplan.TestPlanActivity;
import com.zalladex.grammarlib.config.StreakManager;
import com.zalladex.grammarlib.config.enums.EnumStreakStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreakActivityTest {

    @Test
    public void theMenuOfAnyScreenOpensTheScreenWhoseStartButtonOptsInAndSchedulesTheReminder() throws Exception {
        TestPlanActivity plans = Robolectric.buildActivity(TestPlanActivity.class).setup().get();
        shadowOf(plans).clickMenuItem(R.id.action_streak);
        // The intent fired by the menu click is reused below to build the streak screen, so the
        // screen under test is the one the menu really opened.
        Intent opened = shadowOf(plans).getNextStartedActivity();
        assertEquals(StreakActivity.class.getName(), opened.getComponent().getClassName());

        StreakManager sm = StreakManager.getInstance();
        sm.reload();
        StreakActivity activity = Robolectric.buildActivity(StreakActivity.class, opened).setup().get();
        activity.findViewById(R.id.bStreakStart).performClick();
        assertTrue(sm.hasOptedIn());
        assertEquals(View.GONE, activity.findViewById(R.id.bStreakStart).getVisibility());
        // getWorkInfosForUniqueWork returns a future whose get() blocks for the list. ENQUEUED on
        // the first entry means the reminder is scheduled but has not run.
        List<WorkInfo> reminders = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("streak_daily_reminder").get();
        assertEquals(WorkInfo.State.ENQUEUED, reminders.get(0).getState());
    }

    @Test
    public void openedToReactivateItRestartsAnEndedStreak() {
        StreakManager sm = StreakManager.getInstance();
        sm.reload();
        sm.optIn();
        // The status is forced to EXPIRED on the stored streak data, which gives an ended streak
        // without letting days pass.
        sm.getStreakData().setStatus(EnumStreakStatus.EXPIRED);
        Intent intent = new Intent().putExtra(StreakActivity.EXTRA_REACTIVATE_STREAK, true);
        // The explicit component lets Robolectric build the activity from this intent.
        intent.setClassName("com.zalladex.grammarlib", StreakActivity.class.getName());
        Robolectric.buildActivity(StreakActivity.class, intent).setup();
        assertEquals(EnumStreakStatus.INACTIVE, sm.getStatus());
        assertFalse(sm.showStartChallengeButton());
    }
}
