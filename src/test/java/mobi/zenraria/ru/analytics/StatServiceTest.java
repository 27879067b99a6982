/*
 * Runs StatService against a GameServer started for each test, with the chatbot URL pointed at it.
 * It follows events from recordEvent through the local StatTable to an upload triggered by an
 * alarm, then checks that the install referrer is forwarded. Started service intents are taken
 * from the shadow application and handled one at a time on the test thread, so the test controls
 * the order of each step.
 */
package mobi.zenraria.ru.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.google.gson.JsonObject;

import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.database.StatTable;
import mobi.zenraria.ru.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class StatServiceTest {
    private GameServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        // The URL must point at the server before any upload runs.
        AppConfig.getInstance().setChatbotUrl(server.getBaseUrl() + "/chatbot");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void handle(Intent intent) {
        // Builds and creates the service, then calls onHandleIntent directly and synchronously.
        Robolectric.buildService(StatService.class, intent).create().get().onHandleIntent(intent);
    }

    private int storedEvents() {
        // Counts the stored rows and closes the cursor even when the count fails.
        Cursor cursor = StatTable.queryAll();
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void eventsAreQueuedThenSentBySessionAndTheInstallReferrerIsForwarded() {
        StatService.recordEvent(new StatEvent("request", "weather", "погода", 1000L, "s1"));
        StatService.recordEvent(new StatEvent("request", "alarm", "будильник", 2000L, "s1"));
        // This event differs from the others only by having no session id.
        StatService.recordEvent(new StatEvent("request", "weather", "дождь", 3000L, null));
        handle(shadowOf(app).getNextStartedService());
        handle(shadowOf(app).getNextStartedService());
        // Only two of the three events started the service, and the same two were stored.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(2, storedEvents());

        // The first stored event set the repeating upload alarm.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm upload = alarms.getNextScheduledAlarm();
        // The upload repeats every 900000 ms, i.e. fifteen minutes.
        assertEquals(900000L, upload.interval);
        // Fires the alarm by hand by handling the intent saved in its PendingIntent.
        handle(shadowOf(upload.operation).getSavedIntent());

        // After the upload the table is empty and the server holds one report: both "s1" events
        // went together under their session id.
        assertEquals(0, storedEvents());
        assertEquals(1, server.chatReports.size());
        JsonObject report = server.chatReports.get(0).getAsJsonObject();
        assertEquals("s1", report.get("sessionId").getAsString());
        assertEquals(2, report.getAsJsonArray("records").size());

        Intent install = new Intent("com.android.vending.INSTALL_REFERRER");
        install.putExtra("referrer", "utm_source=test");
        app.sendBroadcast(install);
        // Idling the main looper delivers the broadcast to its receiver before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=test", app.getSharedPreferences("gaInstallData", 0).getString("referrer", null));
        // The same referrer is written to two preference files.
        assertEquals("utm_source=test", app.getSharedPreferences("mat_referrer", 0).getString("referrer", null));
    }
}
