/*
 * Drives StreakManager through whole days with debugTimeTravel, against a local AppServer. Every
 * test starts from setUp, which reloads the shared instance, opts in and plays one test, so the
 * streak starts at one day. The tests cover consecutive days, a missed day covered by an automatic
 * freeze, and a second gap that expires the streak. They also cover a suspension lifted by server
 * time, a freeze spent when MainActivity starts, and a clock set back. The clock case suspends the
 * streak until a health check to the server stores server time.
 */
package com.zalladex.grammarlib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalladex.grammarlib.AppLib;
import com.zalladex.grammarlib.R;
import com.zalladex.grammarlib.activity.main.MainActivity;
import com.zalladex.grammarlib.config.enums.EnumStreakStatus;
import com.zalladex.grammarlib.model.StreakData;
import com.zalladex.grammarlib.net.UtilsRestClient;
import com.zalladex.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StreakManagerTest {
    private StreakManager sm;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // The REST client is pointed at the local server before any streak call, because the clock
        // test needs a real health check answer.
        server = AppServer.start();
        UtilsRestClient.setBaseAddress(server.getAddress());
        // Some uptime, so that days moved back by debugTimeTravel stay within it.
        ShadowSystemClock.advanceBy(Duration.ofDays(30));
        // The instance is shared by all tests; reload and optIn bring it to a known, opted-in
        // state before the day's first test.
        sm = StreakManager.getInstance();
        sm.reload();
        sm.optIn();
        assertTrue(sm.completeTest().success);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void testsOnConsecutiveDaysGrowTheStreakAMissedDayUsesAFreezeThenItEnds() {
        // A second test on the same day succeeds but adds no day: the streak stays at 1.
        assertTrue(sm.completeTest().success);
        assertEquals(1, sm.getCurrentStreakDays());
        // Each debugTimeTravel(1) moves on one day. With a test on each of three days, the streak
        // is 3 and the last-seven-days mask has three set bits, one per day played.
        sm.debugTimeTravel(1);
        sm.completeTest();
        sm.debugTimeTravel(1);
        sm.completeTest();
        assertEquals(3, sm.getCurrentStreakDays());
        assertEquals(0b111, sm.getLast7DaysBits());
        // After three consecutive days, one freeze is expected to be on hand.
        assertEquals(1, sm.getFreezeCountAvailable());

        // Moving on two days leaves one day unplayed. The freeze covers it and the result carries
        // the freeze message. The streak becomes 4, not 5, so the covered day is not counted, and
        // the freeze count drops to 0.
        sm.debugTimeTravel(2);
        StreakManager.StreakTestResult kept = sm.completeTest();
        assertTrue(kept.success);
        assertEquals(AppLib.getContext().getString(R.string.streak_freeze_auto_used), kept.message);
        assertEquals(4, sm.getCurrentStreakDays());
        assertEquals(0, sm.getFreezeCountAvailable());

        // Another gap with no freeze left ends the streak: the test is refused, the status is
        // EXPIRED and the current streak is 0, while the best of 4 is kept.
        sm.debugTimeTravel(2);
        assertFalse(sm.completeTest().success);
        assertEquals(EnumStreakStatus.EXPIRED, sm.getStatus());
        assertEquals(0, sm.getCurrentStreakDays());
        assertEquals(4, sm.getBestStreakDays());
    }

    @Test
    public void aDayPlayedWhileSuspendedCountsWhenPlayedAgainOnceTheServerLiftsIt() {
        sm.debugTimeTravel(1); // the first test was yesterday
        // Set by hand, SUSPENDED makes completeTest refuse. updateServerSync with the current time
        // lifts it, and the next test counts as the second consecutive day.
        sm.getStreakData().setStatus(EnumStreakStatus.SUSPENDED);
        assertFalse(sm.completeTest().success);
        sm.updateServerSync(System.currentTimeMillis());
        assertEquals(EnumStreakStatus.ACTIVE, sm.getStatus());
        assertTrue(sm.completeTest().success);
        assertEquals(2, sm.getCurrentStreakDays());
    }

    @Test
    public void comingBackToTheAppAfterAMissedDayUsesAFreeze() {
        // With one freeze and one missed day, starting MainActivity is expected to spend the
        // freeze without a test being played. The streak stays at 1 and yesterday counts as
        // tested.
        sm.getStreakData().setFreezeCountAvailable(1);
        sm.debugTimeTravel(2);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, sm.getFreezeCountAvailable());
        assertEquals(1, sm.getCurrentStreakDays());
        assertTrue(sm.hasTestedYesterday());
    }

    @Test
    public void aClockSetBackIsRefusedUntilTheServersTimeConfirmsTheClock() throws Exception {
        StreakData data = sm.getStreakData();
        long day = TimeUnit.DAYS.toMillis(1);
        // the device's clock now reads a day earlier than when the last test was played
        data.setLastKnownDeviceTimeUtc(data.getLastKnownDeviceTimeUtc() + day);
        data.setLastTestUtc(data.getLastTestUtc() + day);
        // The set-back clock suspends the streak with the clock message, but the day already
        // counted is kept (still 1).
        StreakManager.StreakTestResult result = sm.completeTest();
        assertFalse(result.success);
        assertEquals(AppLib.getContext().getString(R.string.streak_clock_manipulation), result.message);
        assertEquals(EnumStreakStatus.SUSPENDED, sm.getStatus());
        assertEquals(1, sm.getCurrentStreakDays());

        // The health check answers asynchronously. The loop waits up to 250 rounds of 20 ms (5 s),
        // idling the main looper each time so the listener can run there. The one-element array
        // lets the lambda set the flag.
        boolean[] answered = {false};
        UtilsRestClient client = new UtilsRestClient(AppLib.getContext());
        client.setOnResponseRetrievedListener((success, endpoint, answer) -> answered[0] = success);
        long before = System.currentTimeMillis();
        client.healthCheck();
        for (int i = 0; i < 250 && !answered[0]; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(answered[0]);
        assertEquals(EnumStreakStatus.ACTIVE, sm.getStatus());
        // The answer stores a server time no older than the moment before the call, and that lifts
        // the suspension.
        assertTrue(sm.getStreakData().getLastKnownServerTimeUtc() >= before);
    }
}
