/*
 * Receives the broadcasts that drive a notification's life: boot completion, the scheduled fire
 * and hide alarms, and taps and dismissals on a shown notification. Every action except boot needs
 * the notification id extra and reads or deletes that row in NotificationTable. A tap turns the
 * notification's data URI into an activity intent. Web links get a VIEW intent. App-scheme links
 * pick a screen tag from the host and an alias from the first path segment. Anything else opens
 * the default screen.
 */
package mobi.zenraria.ru.notification;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.NotificationTable;
import mobi.zenraria.ru.ui.IntentFactory;
import mobi.zenraria.ru.util.ArtifactChecker;
import mobi.zenraria.ru.util.CheckResult;
import mobi.zenraria.ru.util.TraceLog;

public class NotificationAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        TraceLog.debug(65536, "NotificationAlarmReceiver action = " + action);

        // -1 marks a missing id; NotificationHelper puts the item's id in every pending intent
        // aimed at this receiver.
        final long id = intent.getLongExtra("mobi.zenraria.ru.notification.EXTRA_NOTIFICATION_ID", -1);
        // The boot broadcast carries no notification id.
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            // Alarms do not survive a reboot, so every stored notification is rescheduled, or
            // deleted if it has already expired.
            NotificationHelper.rescheduleAll();
        } else if (id != -1) {
            if ("mobi.zenraria.ru.notification.ACTION_FIRE_NOTIFICATION".equals(action)) {
                NotificationItem item = NotificationTable.queryById(id);
                NotificationHelper.showNotification(item);
            } else if ("mobi.zenraria.ru.notification.ACTION_HIDE_NOTIFICATION".equals(action)) {
                final NotificationManager mgr = (NotificationManager) AssistantApplication
                        .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // The row id also serves as the shown notification's id, truncated to int exactly
                // as in NotificationHelper.showNotification.
                mgr.cancel((int) id);
                NotificationTable.deleteById(id);
            } else if ("mobi.zenraria.ru.notification.ACTION_CLICK_NOTIFICATION".equals(action)) {
                Uri data = intent.getData();
                if (data != null) {
                    String scheme = data.getScheme();
                    Intent intentToOpen = new Intent();
                    if (!TextUtils.isEmpty(scheme)) {
                        // Web links bypass the screen-selection and artifact-check logic below.
                        if (scheme.equals("http") || scheme.equals("https")) {
                            intentToOpen.setAction(Intent.ACTION_VIEW);
                            intentToOpen.setData(data);
                        } else if ("zenraria".equals(scheme)) {
                            String host = data.getHost();
                            if (!TextUtils.isEmpty(host)) {
                                String tag = "";
                                if ("shop".equals(host)) {
                                    tag = "TAG_SHOP_FRAGMENT";
                                } else if ("dance".equals(host)) {
                                    tag = "TAG_DANCE_FRAGMENT";
                                } else if ("gift".equals(host)) {
                                    tag = "TAG_GIFTS_FRAGMENT";
                                } else if ("wallet".equals(host)) {
                                    tag = "TAG_WALLET_FRAGMENT";
                                } else if ("account".equals(host)) {
                                    tag = "TAG_ACCOUN_ACTIVITY";
                                }

                                List<String> pathSegments = data.getPathSegments();
                                if (pathSegments.size() > 0) {
                                    String alias = pathSegments.get(0);
                                    intentToOpen = createFragmentIntent(tag,
                                            alias);
                                } else {
                                    intentToOpen = createTagIntent(tag);
                                }
                            } else {
                                intentToOpen = createDefaultIntent();
                            }
                        } else {
                            intentToOpen = createDefaultIntent();
                        }
                    } else {
                        intentToOpen = createDefaultIntent();
                    }

                    // A receiver context has no activity task of its own, so
                    // FLAG_ACTIVITY_NEW_TASK is needed to start the activity.
                    intentToOpen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    context.startActivity(intentToOpen);
                    // Removing the row after a tap keeps rescheduleAll from bringing the
                    // notification back after a reboot.
                    NotificationItem item = NotificationTable.queryById(id);
                    AnalyticsTracker.getInstance().trackNotificationTap(item.getAlias());
                    NotificationTable.deleteById(item.getId());
                }
            } else if ("mobi.zenraria.ru.notification.ACTION_DELETE_NOTIFICATION".equals(action)) {
                NotificationTable.deleteById(id);
            }
       }
    }

    /**
     * When a user is signed in, an artifact check runs for that user. If the check's status is
     * neither 1 nor 2, IntentFactory builds the screen-or-home intent directly. With no signed-in
     * user, or with status 1 or 2, the startup intent is used instead, carrying the tag and alias
     * as extras.
     */
    private Intent createFragmentIntent(String fragmentIntentTag, String fragmentIntentExtra) {
        String userId = SessionManager.getInstance().getUserId();
        CheckResult res = null;
        if (userId != null) {
            res = ArtifactChecker.checkArtifacts(userId, 1, 0);
        }

        if (res != null && res.getStatus() != 1 && res.getStatus() != 2) {
            return IntentFactory.createFragmentOrHomeIntent(fragmentIntentTag, fragmentIntentExtra);
        } else {
            return buildClickIntent(fragmentIntentTag, fragmentIntentExtra);
        }
    }

    /**
     * The tag-only variant passes a null alias, and the default variant passes null for both tag
     * and alias.
     */
    private Intent createTagIntent(String tag) {
        return createFragmentIntent(tag, null);
    }

    private Intent createDefaultIntent() {
        return createFragmentIntent(null, null);
    }

    /**
     * Builds on IntentFactory's startup intent and marks it with the click action plus the tag and
     * alias extras; either extra may be null.
     */
    private Intent buildClickIntent(String tag, String extra) {
        Intent intent = IntentFactory.createStartupIntent();
        intent.setAction("mobi.zenraria.ru.notification.ACTION_CLICK_NOTIFICATION");
        intent.putExtra("mobi.zenraria.ru.ui.EXTRA_FRAGMENT_TAG", tag);
        intent.putExtra("EXTRA_ALIAS", extra);
        return intent;
    }

}
