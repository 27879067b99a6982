/*
 * Runs the push notification path end to end under Robolectric. A GCM-style broadcast becomes a
 * stored NotificationItem, which gets a fire alarm at its show time and a hide alarm at its
 * expiry. push hands the broadcast to whatever receiver the app registers, drains the main looper
 * so that receiver can start its service, runs onHandleIntent directly and reads the row back by
 * alias. alarm finds a scheduled alarm by action and notification id, and fire sends it and drains
 * the looper so its receiver runs. Both tests share the application's alarm and notification
 * shadows, so alarms from every earlier push in a test stay listed.
 */
package mobi.zenraria.ru.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;

import mobi.zenraria.ru.database.NotificationTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {
    /**
     * Extra key that the scheduled intents carry the notification id under; alarm() matches on it
     * together with the action.
     */
    static final String EXTRA_ID = "mobi.zenraria.ru.notification.EXTRA_NOTIFICATION_ID";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * These shadows live for the whole test, so getScheduledAlarms returns the alarms of every
     * push made so far in it, not just the last one.
     */
    final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    final ShadowNotificationManager statusBar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * A push message as GCM delivers it, run through the receiver and GcmIntentService.
     */
    NotificationItem push(String alias, String showTsLocal, String showTsUtc, String expires) throws Exception {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        gcm.putExtra("type", "notify");
        gcm.putExtra("alias", alias);
        // The JSON payload's title becomes the notification's content title and its description
        // becomes item.getMessage(), as the first test asserts.
        gcm.putExtra("msg", "{\"title\":\"Новое платье\",\"ticker\":\"Платье\",\"description\":\"Загляни в магазин\",\"path\":\"zenraria://shop/kate_dress\"}");
        gcm.putExtra("showTsLocal", showTsLocal);
        gcm.putExtra("showTsUTC", showTsUtc);
        gcm.putExtra("expires", expires);
        app.sendBroadcast(gcm);
        // Broadcast delivery runs on the main looper, so the receiver's startService call is
        // recorded only after this idle; getNextStartedService then pops it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        // onHandleIntent is called on the test thread instead of on the service's worker, so the
        // row is written before the query below runs.
        Robolectric.buildService(GcmIntentService.class, service).create().get().onHandleIntent(service);
        // Keeps consecutive pushes at least 2 ms apart in clock time.
        Thread.sleep(2);
        // The row is found by alias, so every push within one test uses a different alias.
        return NotificationTable.queryByAlias(alias);
    }

    /**
     * Returns the first scheduled alarm whose saved intent has this action and id, or null; an
     * intent without the id extra reads as -1.
     */
    ShadowAlarmManager.ScheduledAlarm alarm(String action, long id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (action.equals(intent.getAction()) && intent.getLongExtra(EXTRA_ID, -1) == id) {
                return alarm;
            }
        }
        return null;
    }

    void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sending the PendingIntent delivers its saved broadcast; the idle runs the receiver so
        // its effects are visible on return.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushIsStoredScheduledShownAndClickHideDeleteAndBootActAsTheCodeSays() throws Exception {
        // Local time one hour ahead, in the pattern showTsLocal is read in, so the show time is in
        // the future and a fire alarm gets set.
        String inAnHour = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000L));
        // expires is in seconds: 7200 gives a hide alarm at showTime + 7200 × 1000 = showTime +
        // 7200000 ms, which the next assertions check.
        NotificationItem item = push("dress", inAnHour, null, "7200");
        assertEquals("Загляни в магазин", item.getMessage());
        ShadowAlarmManager.ScheduledAlarm show = alarm("mobi.zenraria.ru.notification.ACTION_FIRE_NOTIFICATION", item.getId());
        assertEquals(item.getShowTime(), show.triggerAtTime);
        assertEquals(item.getShowTime() + 7200000L, alarm("mobi.zenraria.ru.notification.ACTION_HIDE_NOTIFICATION", item.getId()).triggerAtTime);

        // At its time it shows in the status bar; a click opens the shop on the startup screen
        // (the character is not downloaded yet) and forgets the notification.
        fire(show);
        // The status-bar notification id is the item id cast to int.
        Notification shown = statusBar.getNotification((int) item.getId());
        assertEquals("Новое платье", shadowOf(shown).getContentTitle());
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("mobi.zenraria.ru.ui.StartupActivity", opened.getComponent().getClassName());
        assertEquals("TAG_SHOP_FRAGMENT", opened.getStringExtra("mobi.zenraria.ru.ui.EXTRA_FRAGMENT_TAG"));
        assertEquals("kate_dress", opened.getStringExtra("EXTRA_ALIAS"));
        // After the click the row is gone, so queryById returns null.
        assertNull(NotificationTable.queryById(item.getId()));

        // Hide at expiry: off the status bar and out of the table.
        NotificationItem second = push("sale", inAnHour, null, null);
        // No expires was given, yet a hide alarm exists; per showAndExpiryTimes a missing expiry
        // means one day after the show time.
        fire(alarm("mobi.zenraria.ru.notification.ACTION_FIRE_NOTIFICATION", second.getId()));
        assertNotNull(statusBar.getNotification((int) second.getId()));
        fire(alarm("mobi.zenraria.ru.notification.ACTION_HIDE_NOTIFICATION", second.getId()));
        assertNull(statusBar.getNotification((int) second.getId()));
        assertNull(NotificationTable.queryById(second.getId()));

        // Swiped away: out of the table.
        NotificationItem third = push("gift", inAnHour, null, null);
        fire(alarm("mobi.zenraria.ru.notification.ACTION_FIRE_NOTIFICATION", third.getId()));
        // deleteIntent is what the system sends when the user swipes the notification away;
        // sending it plays that.
        statusBar.getNotification((int) third.getId()).deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(NotificationTable.queryById(third.getId()));

        // Boot: the stored ones are scheduled again, expired ones dropped.
        NotificationItem pending = push("dance", inAnHour, null, null);
        // Shown in 2001 with a 60 s expiry, this item is past its expiry at once: no fire alarm is
        // set, but the row is still stored, since its id is read here and it only disappears after
        // boot.
        NotificationItem expired = push("old", "2001-01-01 10:00:00", null, "60");
        assertNull(alarm("mobi.zenraria.ru.notification.ACTION_FIRE_NOTIFICATION", expired.getId()));
        // Clears every alarm so the ones counted after the boot broadcast were all set by the boot
        // handling.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(pending.getShowTime(), alarm("mobi.zenraria.ru.notification.ACTION_FIRE_NOTIFICATION", pending.getId()).triggerAtTime);
        assertNull(NotificationTable.queryById(expired.getId()));
        // Of the five items only pending is still stored (clicked, hidden and swiped ones were
        // removed, the expired one dropped), so the 2 alarms are its fire and hide alarms.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void showAndExpiryTimes() throws Exception {
        // Only the UTC time is given; 1893499200000 is the epoch time the test expects for it, and
        // the 60 s expiry adds 60 × 1000 ms to give 1893499260000.
        NotificationItem utc = push("utc", null, "2030-01-01 12:00:00", "60");
        assertEquals(1893499200000L, utc.getShowTime());
        assertEquals(1893499260000L, utc.getTimeExp());

        // No time: now, for a day.
        long before = System.currentTimeMillis();
        // With no times the show time is the moment of the push, and the expiry is 24 × 3600 ×
        // 1000 = 86400000 ms later.
        NotificationItem now = push("now", null, null, null);
        assertTrue(now.getShowTime() >= before);
        assertEquals(86400000L, now.getTimeExp() - now.getShowTime());

        // A show time already past fires in 5 s.
        NotificationItem late = push("late", "2001-01-01 10:00:00", null, "2000000000");
        long fire = alarm("mobi.zenraria.ru.notification.ACTION_FIRE_NOTIFICATION", late.getId()).triggerAtTime;
        assertTrue(fire >= before + 5000 && fire <= System.currentTimeMillis() + 5000);
    }
}
