// Stand-in for the Analytics v3 SDK class GoogleAnalytics in this project (no host serves that SDK here).
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** One instance per process; hands out one Tracker per tracking id. Nothing is sent anywhere. */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker t = trackers.get(trackingId);
        if (t == null) {
            t = new Tracker(trackingId);
            trackers.put(trackingId, t);
        }
        return t;
    }
}
