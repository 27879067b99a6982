// Stand-in for the Google Analytics SDK v2 GAServiceManager: not the real SDK. dispatch() takes the
// trackers' queued hits and writes them to the log (tag GAv2) instead of sending them.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();
    private final List<Tracker> trackers = new ArrayList<>();

    public static GAServiceManager getInstance() {
        return instance;
    }

    synchronized void register(Tracker tracker) {
        trackers.add(tracker);
    }

    public synchronized void dispatch() {
        for (Tracker tracker : trackers) {
            synchronized (tracker) {
                for (String hit : tracker.pending) {
                    Log.i("GAv2", hit);
                }
                tracker.pending.clear();
            }
        }
    }
}
