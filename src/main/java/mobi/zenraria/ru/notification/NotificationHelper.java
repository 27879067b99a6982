/*
 * Turns stored notification items into alarms and system notifications. scheduleNotification sets
 * one alarm to fire at the show time and another to hide the notification at expiry. Both alarms
 * broadcast to NotificationAlarmReceiver with the item's id, and on a fire alarm the receiver
 * calls showNotification, which posts buildNotification's result. rescheduleAll walks the whole
 * table after a reboot. The item id, truncated to int, is both the request code and the
 * notification id, so one item's pending intents share a code and are told apart by their action.
 */
package mobi.zenraria.ru.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.analytics.AnalyticsTracker;
import mobi.zenraria.ru.database.NotificationTable;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

public class NotificationHelper {

    public static Notification buildNotification(NotificationItem item) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                AssistantApplication.getAppContext());

        builder.setSmallIcon(R.drawable.ef_icon);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());

        builder.setContentTitle(item.getTitle());
        builder.setTicker(item.getTicker());
        builder.setContentText(item.getMessage());

        // -1 turns on every default: sound, vibration and lights.
        builder.setDefaults(-1);
        // The item's data path becomes the intent data that NotificationAlarmReceiver parses on a
        // tap to choose the screen to open.
        Uri intentData = Uri.parse(item.getData());

        // Intent that will be run after clicking this notification
        Intent notifyIntent = new Intent("mobi.zenraria.ru.notification.ACTION_CLICK_NOTIFICATION");
        notifyIntent.setClass(AssistantApplication.getAppContext(),
                NotificationAlarmReceiver.class);
        notifyIntent.setData(intentData);
        notifyIntent.putExtra("mobi.zenraria.ru.notification.EXTRA_NOTIFICATION_ID", item.getId());

        // With FLAG_ONE_SHOT each pending intent can be sent only once. The click and delete
        // intents share a request code but differ by action, so each keeps its own pending intent.
        builder.setContentIntent(PendingIntent.getBroadcast(AssistantApplication.getAppContext(),
                (int) item.getId(), notifyIntent, PendingIntent.FLAG_ONE_SHOT));


        Intent dismissIntent = new Intent("mobi.zenraria.ru.notification.ACTION_DELETE_NOTIFICATION");
        dismissIntent.setClass(AssistantApplication.getAppContext(), NotificationAlarmReceiver.class);
        dismissIntent.setData(intentData);
        dismissIntent.putExtra("mobi.zenraria.ru.notification.EXTRA_NOTIFICATION_ID", item.getId());

        builder.setDeleteIntent(PendingIntent.getBroadcast(AssistantApplication.getAppContext(),
                (int) item.getId(), dismissIntent, PendingIntent.FLAG_ONE_SHOT));

        return builder.build();
    }

    public static void scheduleNotification(NotificationItem item) {
        Intent notifyIntent = new Intent("mobi.zenraria.ru.notification.ACTION_FIRE_NOTIFICATION");
        notifyIntent.setClass(AssistantApplication.getAppContext(),
                NotificationAlarmReceiver.class);
        notifyIntent.putExtra("mobi.zenraria.ru.notification.EXTRA_NOTIFICATION_ID", item.getId());

        PendingIntent pendingIntent = PendingIntent.getBroadcast(AssistantApplication
                .getAppContext(), (int) item.getId(), notifyIntent, PendingIntent.FLAG_ONE_SHOT);

        AlarmManager alarmManager = (AlarmManager) AssistantApplication.getAppContext()
                .getSystemService(Context.ALARM_SERVICE);

        // Cancelling first drops an earlier fire alarm for the same id, so rescheduling an updated
        // item replaces its alarm instead of adding a second one.
        alarmManager.cancel(pendingIntent);

        long timeStart = item.getShowTime();
        long timeCurr = System.currentTimeMillis();

        final long secInMils = 1000;
        // A show time already in the past is moved to five seconds from now; for example, with now
        // at 100,000 ms a show time of 40,000 becomes 105,000.
        if (timeStart < timeCurr) {
            timeStart = timeCurr + 5 * secInMils;
        }


        long timeExp = item.getTimeExp();
        // Once the expiry has passed, neither alarm is set and the stored row is left as it is.
        if (timeExp >= timeCurr) {
            // RTC alarms use wall-clock time and do not wake the device; an alarm that falls due
            // while the device sleeps is delivered when it next wakes.
            alarmManager.set(AlarmManager.RTC, timeStart, pendingIntent);
            TraceLog.debug(65536, "schedule notification show id = " +
                    item.getId() + " time = " + timeStart);

            Intent hideNotifyIntent = new Intent("mobi.zenraria.ru.notification.ACTION_HIDE_NOTIFICATION");
            hideNotifyIntent.setClass(AssistantApplication.getAppContext(),
                    NotificationAlarmReceiver.class);
            hideNotifyIntent.putExtra("mobi.zenraria.ru.notification.EXTRA_NOTIFICATION_ID", item.getId());

            PendingIntent hidePendingIntent = PendingIntent.getBroadcast(
                    AssistantApplication.getAppContext(), (int) item.getId(),
                    hideNotifyIntent, PendingIntent.FLAG_ONE_SHOT);

            alarmManager.cancel(hidePendingIntent);

            alarmManager.set(AlarmManager.RTC, timeExp, hidePendingIntent);
            TraceLog.debug(65536, "schedule notification hide id = " +
                    item.getId() + " time = " + timeExp);
        }
    }

    public static void showNotification(NotificationItem item) {
        NotificationManager notificationManager = (NotificationManager) AssistantApplication
                .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // A null item is ignored without posting anything, though the notification service is
        // still looked up first.
        if (item != null) {
            TraceLog.debug(65536, "show notification " + item.getId());
            notificationManager.notify((int) item.getId(), buildNotification(item));
            AnalyticsTracker.getInstance().trackNotificationShown(item.getAlias());
        }
    }

    /**
     * Reads every row through the content resolver. Rows past their expiry are deleted and the
     * rest are rescheduled, so rows whose show time has passed fire five seconds later.
     */
    public static void rescheduleAll() {
        TraceLog.debug(65536, " rescheduleNotifications ");
        QueryParams queryParams = NotificationTable.buildAllQuery();

        Cursor cursor = null;
        try {
            cursor = AssistantApplication.getAppContext().getContentResolver().query(queryParams.uri,
                    queryParams.projection, queryParams.selection, queryParams.selectionArgs,
                    queryParams.sortOrder);

            if (cursor.moveToFirst()) {
                do {
                    NotificationItem item = NotificationTable.fromCursor(cursor);

                    if (item != null) {
                        long tNow = System.currentTimeMillis();
                        long tExp = item.getTimeExp();
                        if (tExp < tNow) {
                            NotificationTable.deleteById(item.getId());
                        } else {
                            scheduleNotification(item);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Starts a new registration when forced, when no id is stored, or when the stored id was
     * obtained under a different app version code.
     */
    public static void refreshGcmRegistration(Context context, boolean withForce) {
        String registrationId = Prefs.getGcmRegistrationId();
        if (withForce || TextUtils.isEmpty(registrationId)
                || AssistantApplication.getVersionCode() != Prefs.getGcmRegistrationIdVersion()) {
            new GcmRegisterTask(context).execute();
        }
    }
}
