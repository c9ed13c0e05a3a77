// Stand-in for Google Analytics v4 (play-services-analytics, whose implementation is not served on
// the reachable registry): a tracker that logs each hit (android.util.Log) with its property id and
// keeps the last one to be looked at, instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private static final String TAG = "GAv4";

    private final String trackingId;
    private double sampleRate = 100.0;
    private boolean autoActivityTracking;
    private boolean exceptionReporting;
    private long sessionTimeoutSeconds = 30;
    private Map<String, String> lastHit;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Percentage (0-100) of clients whose hits are sent. */
    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        this.autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enable) {
        this.exceptionReporting = enable;
    }

    public void setSessionTimeout(long sessionTimeout) {
        this.sessionTimeoutSeconds = sessionTimeout;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", trackingId);
        synchronized (this) {
            lastHit = hit;
        }
        Log.i(TAG, "Hit " + new TreeMap<>(hit) + " (sample rate " + sampleRate + "%, session timeout "
                + sessionTimeoutSeconds + " s, auto activity tracking " + autoActivityTracking
                + ", exception reporting " + exceptionReporting + ")");
    }

    /** Stand-in only: the parameters of the last hit given to send(), or null. */
    public synchronized Map<String, String> getLastHit() {
        return lastHit == null ? null : new HashMap<>(lastHit);
    }
}
