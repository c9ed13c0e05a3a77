// Stand-in for Google Mobile Ads (AdMob, play-services-ads up to 19.x, a service that is not
// rebuilt): the listener of the old InterstitialAd; each callback does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
