// Stand-in for the Google Analytics SDK v2 GAServiceManager: not the real SDK. dispatch() moves the
// trackers' queued hits to the dispatched list.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class GAServiceManager {
    private static final GAServiceManager instance = new GAServiceManager();
    private final List<Tracker> trackers = new ArrayList<>();
    private final List<String> dispatched = new ArrayList<>();

    public static GAServiceManager getInstance() {
        return instance;
    }

    synchronized void register(Tracker tracker) {
        trackers.add(tracker);
    }

    public synchronized void dispatch() {
        for (Tracker tracker : trackers) {
            synchronized (tracker) {
                dispatched.addAll(tracker.pending);
                tracker.pending.clear();
            }
        }
    }

    public synchronized List<String> getDispatched() {
        return new ArrayList<>(dispatched);
    }
}
