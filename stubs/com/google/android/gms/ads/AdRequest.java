// Stand-in for Google Mobile Ads (AdMob, play-services-ads up to 19.x, a service that is not
// rebuilt): an ad request; the stand-in's ads take no targeting, so it carries nothing.
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
