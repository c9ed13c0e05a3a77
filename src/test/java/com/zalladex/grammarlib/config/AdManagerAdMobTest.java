/*
 * Robolectric test of the interstitial cycle of AdManagerAdMob through its static calls and the
 * main looper. Before the ad has loaded, show records nothing. After 3 s it shows and stores the
 * time. Closing the ad starts a reload that takes another 3 s, so show is again a no-op until
 * then.
 */
package com.zalladex.grammarlib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdManagerAdMobTest {

    @Test
    public void adIsLoadedShownAndLoadedAgainAfterClosing() throws InterruptedException {
        AdManagerAdMob.init("test-ad-unit");
        AdManagerAdMob.loadAd(false);
        AdManagerAdMob.show();
        // The ad has not loaded yet, so the shown time stays 0.
        assertEquals(0, AdManagerAdMob.getTimeLastInterstitialShown());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AdManagerAdMob.show();
        long firstShown = AdManagerAdMob.getTimeLastInterstitialShown();
        assertTrue(firstShown > 0);

        // the ad closes at once; the reload waits 3 s, so until then there is nothing to show
        shadowOf(Looper.getMainLooper()).idle();
        // The short sleep makes any new show carry a later time than firstShown, so the equality
        // check can catch one.
        Thread.sleep(5);
        AdManagerAdMob.show();
        assertEquals(firstShown, AdManagerAdMob.getTimeLastInterstitialShown());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AdManagerAdMob.show();
        // After the reload delay, show works again and stores a newer time.
        assertTrue(AdManagerAdMob.getTimeLastInterstitialShown() > firstShown);
    }
}
