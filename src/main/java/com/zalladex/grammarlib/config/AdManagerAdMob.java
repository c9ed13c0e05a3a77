/*
 * Holds one app-wide interstitial ad that is created once, reloaded after each close and shown
 * only once it has loaded. init must run before loadAd or show do anything, because both return
 * early while the static ad is null. Each call to show that actually displays the ad records the
 * time, which getTimeLastInterstitialShown returns.
 */
package com.zalladex.grammarlib.config;

import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalladex.grammarlib.AppLib;

/**
 * Interstitial ad manager class
 */

public class AdManagerAdMob {

    private static InterstitialAd admobInterstial;
    /**
     * Stays 0 until the first successful show, in milliseconds since the epoch.
     */
    private static long timeLastInterstitialShown;

    public static void init(String admobInterstitialAdId) {
        // Only the first call creates the ad, so a later call with a different unit id is ignored.
        if (admobInterstial == null) {
            admobInterstial = new InterstitialAd(AppLib.getContext());
            admobInterstial.setAdUnitId(admobInterstitialAdId);
            admobInterstial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Passes true so the next request is made even though the closed ad may still
                    // report loaded.
                    loadAd(true);
                }

                @Override
                public void onAdLoaded() {
                }
            });
        }
    }

    public static void loadAd(boolean immediately) {
        if (admobInterstial != null) {
            // A call with immediately false does nothing while an ad is loaded or loading, which
            // avoids duplicate requests.
            if (!immediately && (admobInterstial.isLoaded() || admobInterstial.isLoading())) {
                return;
            }
            // load the ad after a 3 sec delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    admobInterstial.loadAd(adRequest);
                }
            }, 3000);
        }
    }

    public static void show() {
        if (admobInterstial != null) {
            if (admobInterstial.isLoaded()) {
                timeLastInterstitialShown = System.currentTimeMillis();
                admobInterstial.show();
            }
        }
    }

    public static long getTimeLastInterstitialShown() {
        return timeLastInterstitialShown;
    }
}
