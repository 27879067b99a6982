/*
 * Sends Google Analytics hits through one process-wide instance that holds two trackers, each
 * built on first use. The app tracker uses AppConfig's GA code and carries events, views and
 * session starts; the notification tracker uses the notification GA code and carries only
 * notification events. Each tracker is named "zenraria" and stamped with the package version name.
 * When a code is empty, no tracker is made and the call is dropped, and because null is not
 * cached, creation is tried again on every later call.
 */
package mobi.zenraria.ru.analytics;

import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.util.AppUtils;
import mobi.zenraria.ru.util.TraceLog;

public class AnalyticsTracker {

    private static AnalyticsTracker instance;

    private Tracker appTracker;
    private Tracker notificationTracker;

    private AnalyticsTracker() {
    }

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    public void trackEvent(AnalyticsEvent event) {
        if (event == null) {
            return;
        }

        String gaCategory = event.getCategory();
        String gaAction = event.getAction();
        String gaLabel = event.getLabel();
        long gaValue = event.getValue();

        // An event is dropped only when both category and action are empty; if just one is empty
        // the event still goes out, and label and value pass through as given.
        if (TextUtils.isEmpty(gaCategory)  && TextUtils.isEmpty(gaAction)) {
            return;
        }

        TraceLog.debug(8388608, "gaCategory = " + gaCategory + " gaAction = " + gaAction + ", gaLabel = " + gaLabel + ", gaValue = " + gaValue);

        Tracker tracker = getAppTracker();
        if (tracker != null) {
            tracker.sendEvent(gaCategory, gaAction, gaLabel, gaValue);
        }
    }

    private Tracker getAppTracker() {
        // Stays null while the GA code is empty, so each call tries to build the tracker again and
        // picks up a code that arrives later.
        if (appTracker == null) {
            appTracker = createAppTracker();
        }
        return appTracker;
    }

    private Tracker getNotificationTracker() {
        if (notificationTracker == null) {
            notificationTracker = createNotificationTracker();
        }
        return notificationTracker;
    }

    private Tracker createAppTracker() {
        return createTracker(AppConfig.getInstance().getGaCode());
    }

    private Tracker createTracker(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        GoogleAnalytics analytics = GoogleAnalytics.getInstance(AssistantApplication.getAppContext());

        Tracker tracker = analytics.getTracker(id);
        tracker.setAppName("zenraria");
        tracker.setAppVersion(getAppVersion());
        return tracker;
    }

    private Tracker createNotificationTracker() {
        return createTracker(AppConfig.getInstance().getNotificationGaCode());
    }

    /**
     * Uses the package versionName, or the text "unknown version" when AppUtils returns no package
     * info.
     */
    private String getAppVersion() {
        StringBuilder sb = new StringBuilder();
        PackageInfo packageInfo = AppUtils.getPackageInfo2();
        if (packageInfo != null) {
            sb.append(packageInfo.versionName);
        } else {
            sb.append("unknown version");
        }
        return sb.toString();
    }

    public void startSession() {
        Tracker tracker = getAppTracker();
        if (tracker != null) {
            // Marks the next hit sent through the app tracker as the start of a new session.
            tracker.setStartSession(true);
        }
    }

    public void trackView(String name) {
        Tracker tracker = getAppTracker();
        if (tracker != null) {
            TraceLog.debug(8388608, "view = " + name);
            tracker.sendView(name);
        }
    }

    /**
     * All notification hits use category "notification", carry the notification type as label and
     * value 0; only the action differs between receive, show and notification_tap.
     */
    public void trackNotificationReceived(String notificationType) {
        Tracker tracker = getNotificationTracker();
        if (tracker != null) {
            tracker.sendEvent("notification", "receive", notificationType, 0L);
        }
    }

    public void trackNotificationShown(String notificationType) {
        Tracker tracker = getNotificationTracker();
        if (tracker != null) {
            tracker.sendEvent("notification", "show", notificationType, 0L);
        }
    }

    public void trackNotificationTap(String notificationType) {
        Tracker tracker = getNotificationTracker();
        if (tracker != null) {
            tracker.sendEvent("notification", "notification_tap", notificationType, 0L);
        }
    }

}
