/*
 * Sends one click event through TrackerManager.trackEvent and reads the last hit recorded on the
 * app tracker. It checks the hit type, the category, action and label as sent, and AppLib's
 * tracker id, and expects no global tracker.
 */
package com.zalladex.grammarlib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.zalladex.grammarlib.AppLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrackerManagerTest {

    @Test
    public void eventIsSentOnTheAppTracker() {
        Context context = RuntimeEnvironment.getApplication();
        TrackerManager.trackEvent(context, TrackerManager.EVENT_CATEGORY_ACTION,
                TrackerManager.EVENT_ACTION_CLICKS, TrackerManager.EVENT_LABEL_CLICKS_SHARE_APP);

        Map<String, String> hit = TrackerManager.getTracker(TrackerManager.GATrackerName.APP_TRACKER, context).getLastHit();
        // The keys are Google Analytics measurement parameters: &t hit type, &ec category, &ea
        // action, &el label, &tid tracking id.
        assertEquals("event", hit.get("&t"));
        assertEquals("ACTION", hit.get("&ec"));
        assertEquals("CLICKS", hit.get("&ea"));
        assertEquals("SHARE_APP", hit.get("&el"));
        assertEquals(AppLib.GA_TRACKER_ID, hit.get("&tid"));
        assertNull(TrackerManager.getTracker(TrackerManager.GATrackerName.GLOBAL_TRACKER, context));
    }
}
