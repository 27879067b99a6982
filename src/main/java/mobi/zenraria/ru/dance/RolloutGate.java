/*
 * Keeps one process-wide integer, computed lazily, and treats the feature as enabled when that
 * value is zero or more. On the first read it gives 80 for a recent install; otherwise it gives
 * 80, or -30 in 20 of 100 draws.
 */
package mobi.zenraria.ru.dance;

import android.content.pm.PackageInfo;

import java.util.Random;

import mobi.zenraria.ru.analytics.StatService;
import mobi.zenraria.ru.util.AppUtils;

public class RolloutGate {
    private static RolloutGate instance;
    /**
     * -1000 marks "not computed"; because setValue clamps to -100..100, it can never store this
     * marker.
     */
    private static int mood = -1000;

    private RolloutGate() {
    }

    public static RolloutGate getInstance() {
        if (instance == null) {
            instance = new RolloutGate();
        }
        return instance;
    }

    public int computeValue() {
        PackageInfo pi = AppUtils.getPackageInfo2();
        if (pi != null) {
            long diff = Math.abs(System.currentTimeMillis() - pi.firstInstallTime);
            // installed within the last 48 hours
            if (diff <= 172800000L) {
                return 80;
            }
        }
        Random r = new Random();
        // A new draw is made on each call, so the first getValue after reset may return a
        // different value.
        return r.nextInt(100) < 20 ? -30 : 80;
    }

    public void reset() {
        mood = -1000;
        StatService.cancelMoodUpdates();
    }

    public void setValue(int mood) {
        if (mood > 100) {
            mood = 100;
        } else if (mood < -100) {
            mood = -100;
        }
        RolloutGate.mood = mood;
    }

    public int getValue() {
        if (mood == -1000) {
            mood = computeValue();
        }
        return mood;
    }

    public boolean isEnabled() {
        return getValue() >= 0;
    }

}
