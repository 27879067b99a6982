// Stand-in for the install-attribution tracker SDK (MobileAppTracker, shipped under the obfuscated
// name com.b.c): not the real SDK. Events are queued in memory by a(event, value, currency) and
// moved to the sent list by a().
package com.b;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class c {
    private static final List<String> sent = new ArrayList<>();
    private final List<String> queue = new ArrayList<>();
    private final String advertiserId;

    public c(Context context, String advertiserId, String key) {
        this.advertiserId = advertiserId;
    }

    public synchronized void a(String event, double value, String currency) {
        queue.add(advertiserId + ":" + event + ":" + value + " " + currency);
    }

    public synchronized void a() {
        synchronized (sent) {
            sent.addAll(queue);
        }
        queue.clear();
    }

    public static List<String> getSent() {
        synchronized (sent) {
            return new ArrayList<>(sent);
        }
    }
}
