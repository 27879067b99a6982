// Stand-in for the install-attribution tracker SDK (MobileAppTracker, shipped under the obfuscated
// name com.b.c): not the real SDK. Events are queued in memory by a(event, value, currency); a()
// writes them to the log (tag MAT) instead of sending them.
package com.b;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final List<String> queue = new ArrayList<>();
    private final String advertiserId;

    public c(Context context, String advertiserId, String key) {
        this.advertiserId = advertiserId;
    }

    public synchronized void a(String event, double value, String currency) {
        queue.add(advertiserId + ":" + event + ":" + value + " " + currency);
    }

    public synchronized void a() {
        for (String event : queue) {
            Log.i("MAT", event);
        }
        queue.clear();
    }
}
