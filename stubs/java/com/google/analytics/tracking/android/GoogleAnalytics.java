// Stand-in for the Google Analytics SDK v2 (com.google.analytics.tracking.android): not the real SDK.
// Keeps one Tracker per tracking id.
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.HashMap;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final HashMap<String, Tracker> trackers = new HashMap<>();
    private boolean debug;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public synchronized Tracker getTracker(String trackingId) {
        Tracker tracker = trackers.get(trackingId);
        if (tracker == null) {
            tracker = new Tracker(trackingId);
            trackers.put(trackingId, tracker);
        }
        return tracker;
    }

    public void setDebug(boolean debug) {
        // Never read; the SDK's debug flag turns on its logging.
        this.debug = debug;
    }
}
