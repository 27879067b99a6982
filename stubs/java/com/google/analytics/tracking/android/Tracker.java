// Stand-in for the Google Analytics SDK v2 Tracker: not the real SDK. Hits are queued in memory
// (one line each) until GAServiceManager.dispatch() hands them on; nothing leaves the device.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {
    private final String trackingId;
    private String appName;
    private String appVersion;
    private boolean startSession;
    final List<String> pending = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
        GAServiceManager.getInstance().register(this);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setStartSession(boolean startSession) {
        this.startSession = startSession;
    }

    public synchronized void sendEvent(String category, String action, String label, Long value) {
        pending.add(hit("event", category + "/" + action + "/" + label + "/" + value));
    }

    public synchronized void sendView(String name) {
        pending.add(hit("view", name));
    }

    private String hit(String type, String data) {
        String line = trackingId + " " + type + ":" + data + " app=" + appName + " " + appVersion + (startSession ? " start" : "");
        startSession = false;
        return line;
    }
}
