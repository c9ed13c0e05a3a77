/*
 * Creates Google Analytics trackers on demand, caches them in a static map and sends event hits
 * through the app tracker. getTracker is synchronized, so concurrent first calls create only one
 * tracker for each name. trackEvent always asks for APP_TRACKER, which is the only name that ever
 * gets a tracker. The string constants are ready-made values for the category, action and label of
 * events.
 */
package com.zalladex.grammarlib.config;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalladex.grammarlib.AppLib;

import java.util.HashMap;

/**
 * Google Analytics trackers manager
 */

public class TrackerManager {
    // Event tracking category:action parameter constants
    public static final String EVENT_CATEGORY_ACTION        = "ACTION";
    public static final String EVENT_ACTION_CLICKS          = "CLICKS";
    public static final String EVENT_ACTION_COMPLETED       = "COMPLETED";

    // Event labels
    public static final String EVENT_LABEL_CLICKS_SHARE_APP = "SHARE_APP";
    public static final String EVENT_LABEL_BUY_FULL = "BUY_FULL";
    public static final String EVENT_LABEL_BUY_FULL_PROMO = "BUY_FULL_PROMO";
    public static final String EVENT_LABEL_BUY_SUP_BASIC = "BUY_SUP_BASIC";
    public static final String EVENT_LABEL_BUY_SUP_SILVER = "BUY_SUP_SILVER";
    public static final String EVENT_LABEL_BUY_SUP_GOLD = "BUY_SUP_GOLD";
    public static final String EVENT_LABEL_BUY_SUB = "BUY_SUB";
    public static final String EVENT_LABEL_BUY_SUB_PROMO  = "BUY_SUB_PROMO";

    public static final String EVENT_LABEL_COMPLETED_PLAN_CREATED = "PLAN_CREATED";
    public static final String EVENT_LABEL_COMPLETED_PLAN_DELETED = "PLAN_DELETED";

    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     * Only APP_TRACKER is created; the others yield no tracker.
     */
    public enum GATrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    /**
     * Written only inside the synchronized getTracker. Names that never get a tracker are never
     * added, so looking them up returns null.
     */
    private static HashMap<GATrackerName, Tracker> mTrackers = new HashMap<GATrackerName, Tracker>();

    /**
     * The context is used only when the app tracker is first created; later calls return the
     * cached tracker whatever context is passed.
     */
    synchronized public static Tracker getTracker(GATrackerName trackerId, Context ctx) {
        if (!mTrackers.containsKey(trackerId)) {

            if (trackerId == GATrackerName.APP_TRACKER) {
                GoogleAnalytics analytics = GoogleAnalytics.getInstance(ctx);
                Tracker t = analytics.newTracker(AppLib.GA_TRACKER_ID);
                // A rate of 100.0 samples every hit. The session timeout of 30 is in seconds.
                t.setSampleRate(100.0);
                t.enableAutoActivityTracking(true);
                t.enableExceptionReporting(true);
                t.setSessionTimeout(30);
                mTrackers.put(trackerId, t);
            }

        }
        // Returns null for GLOBAL_TRACKER and ECOMMERCE_TRACKER, because no branch above creates
        // them.
        return mTrackers.get(trackerId);
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        // Builds one event hit from the three given strings and sends it on the single cached app
        // tracker.
        Tracker tracker = TrackerManager.getTracker(GATrackerName.APP_TRACKER, context);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

}
