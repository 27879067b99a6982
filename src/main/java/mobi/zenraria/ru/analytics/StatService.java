/*
 * Handles one intent at a time on an IntentService worker thread and chooses its work by the
 * intent action. Recorded statistics events are stored in StatTable and uploaded grouped by
 * session, either at once when more than 30 rows are waiting or through a repeating 15-minute
 * alarm. Alarm-driven actions also change the value held by RolloutGate or the energy, then
 * broadcast a mood update. The upload, mood and energy pending intents all use request code 0 but
 * differ in action, so each cancel matches only its own alarm.
 */
package mobi.zenraria.ru.analytics;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Set;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.database.StatTable;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.serverapi.statistics.SaveStatisticsRequest;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.EnergyUtils;
import mobi.zenraria.ru.util.TraceLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatService extends IntentService {

    public StatService() {
        super("StatService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        String action = intent.getAction();

        TraceLog.debug(8388608, "process action", action);
        if ("mobi.zenraria.ru.analytics.ACTION_RECORD_EVENT".equals(action)) {
            // The event arrives as the Serializable extra that recordEvent wrote.
            StatEvent event = (StatEvent) intent.getSerializableExtra("mobi.zenraria.ru.analytics.EXTRA_EVENT");
            StatTable.insertEvent(event);
            Cursor cursor = null;
            try {
                cursor = StatTable.queryAll();
                int size = cursor.getCount();
                // The row count decides what follows: more than 30 rows starts an upload at once,
                // and exactly 1 row, the first after an empty table, starts the repeating upload
                // alarm; counts from 2 to 30 wait for that alarm.
                if (size > 30) {
                    Intent i = createUploadIntent();
                    startService(i);
                } else if (size == 1) {
                    scheduleUpload();
                }
            } finally {
                CursorUtils.closeQuietly(cursor);
            }

        } else if ("mobi.zenraria.ru.analytics.ACTION_UPLOAD_STAT".equals(action)) {
            Cursor cursor = null;
            try {
                cursor = StatTable.queryAll();
                // Nothing to send; the return still runs the finally block, which closes the
                // cursor.
                if (cursor == null || cursor.getCount() == 0) {
                    return;
                }

                // Rows are grouped by label, which holds the session id, into one JSON array per
                // session; for example, three rows labelled s1, s1 and s2 give s1 two records and
                // s2 one.
                HashMap<String, JSONArray> data = new HashMap<String, JSONArray>();

                if (cursor.moveToFirst()) {
                    do {
                        StatEvent event = StatTable.fromCursor(cursor);
                        String sessionId = event.getLabel();
                        JSONArray sessionData = data.get(sessionId);
                        if (sessionData == null) {
                            sessionData = new JSONArray();
                            data.put(sessionId, sessionData);
                        }
                        sessionData.put(event.toJson());
                    } while (cursor.moveToNext());
                }

                Set<String> keys = data.keySet();
                for (String sessionId : keys) {
                    TraceLog.debug(8388608, "send data for sessionId", sessionId);
                    // Each request body carries application "mobile-app", the session id and that
                    // session's records. A session's rows are deleted only after its request call
                    // returns, so sessions not yet reached stay in the table.
                    final JSONObject upload = new JSONObject();
                    upload.put("application", "mobile-app");
                    upload.put("sessionId", sessionId);
                    JSONArray record = data.get(sessionId);
                    TraceLog.debug(8388608, "data", record);
                    upload.put("records", record);
                    TraceLog.debug(8388608, "upload", upload.toString());
                    new SaveStatisticsRequest(upload.toString()).call();
                    StatTable.deleteBySessionId(sessionId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                scheduleUpload();
            } finally {
                CursorUtils.closeQuietly(cursor);
            }
        } else if ("mobi.zenraria.ru.analytics.ACTION_MOOD_CHANGE".equals(action)) {
            // Moves the value toward the 71 to 89 band in steps of 10: 95 becomes 85 and 65
            // becomes 75, while 80 is left alone and no broadcast is sent.
            int currentEnergy = RolloutGate.getInstance().getValue();
            if (currentEnergy >= 90) {
                RolloutGate.getInstance().setValue(currentEnergy - 10);
                sendBroadcast(new Intent("mobi.zenraria.ru.ACTION_MOOD_UPDATE"));
            } else if (currentEnergy <= 70) {
                RolloutGate.getInstance().setValue(currentEnergy + 10);
                sendBroadcast(new Intent("mobi.zenraria.ru.ACTION_MOOD_UPDATE"));
            }
        } else if ("mobi.zenraria.ru.analytics.ACTION_ENERGY_CHANGE".equals(action)) {
            EnergyUtils.updateEnergy();
            sendBroadcast(new Intent("mobi.zenraria.ru.ACTION_MOOD_UPDATE"));
        }
    }

    public static void recordEvent(StatEvent event) {
        // The label is the session id used to group rows at upload, so an event without one is
        // logged and dropped.
        if (event == null || event.getLabel() == null) {
            TraceLog.error(128, "statistics save failed - null session id");
            return;
        }

        Intent i = new Intent(AssistantApplication.getAppContext(), StatService.class);
        i.setAction("mobi.zenraria.ru.analytics.ACTION_RECORD_EVENT");
        i.putExtra("mobi.zenraria.ru.analytics.EXTRA_EVENT", event);

        AssistantApplication.getAppContext().startService(i);
    }

    public static void scheduleUpload() {
        AlarmManager alarm = (AlarmManager) AssistantApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = createUploadPendingIntent();
        // Cancelling first replaces any alarm already set for this upload intent instead of adding
        // a second one; the new alarm fires right away and then about every 900000 ms (15 minutes)
        // without waking the device.
        alarm.cancel(operation);
        alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 900000L, operation);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT lets cancel and reschedule find the same pending
     * intent, which is matched by action and component.
     */
    private static PendingIntent createUploadPendingIntent() {
        Intent i = createUploadIntent();
        return PendingIntent.getService(AssistantApplication.getAppContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent createUploadIntent() {
        Intent i = new Intent(AssistantApplication.getAppContext(), StatService.class);
        i.setAction("mobi.zenraria.ru.analytics.ACTION_UPLOAD_STAT");
        return i;
    }

    /**
     * The home screen's session: mood ticks run while it is shown.
     */
    public static void startSession() {
        scheduleMoodUpdates();
    }

    public static void endSession() {
        cancelMoodUpdates();
    }

    public static void scheduleMoodUpdates() {
        AlarmManager alarm = (AlarmManager) AssistantApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = createMoodPendingIntent();
        alarm.cancel(operation);
        // The first tick comes 300000 ms (5 minutes) after scheduling and then repeats every 5
        // minutes, without waking the device.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 300000L, 300000L, operation);
    }

    public static void cancelMoodUpdates() {
        AlarmManager alarm = (AlarmManager) AssistantApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = createMoodPendingIntent();
        alarm.cancel(operation);
    }

    public static void scheduleEnergyUpdates(long time) {
        AlarmManager alarm = (AlarmManager) AssistantApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = createEnergyPendingIntent();
        alarm.cancel(operation);
        // One-shot alarm at an absolute wall-clock time in milliseconds that wakes the device;
        // scheduling again replaces the pending alarm.
        alarm.set(AlarmManager.RTC_WAKEUP, time, operation);
    }

    public static void cancelEnergyUpdates() {
        AlarmManager alarm = (AlarmManager) AssistantApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);
        PendingIntent operation = createEnergyPendingIntent();
        alarm.cancel(operation);
    }

    private static PendingIntent createMoodPendingIntent() {
        Intent i = createMoodIntent();
        return PendingIntent.getService(AssistantApplication.getAppContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent createMoodIntent() {
        Intent i = new Intent(AssistantApplication.getAppContext(), StatService.class);
        i.setAction("mobi.zenraria.ru.analytics.ACTION_MOOD_CHANGE");
        return i;
    }

    private static PendingIntent createEnergyPendingIntent() {
        Intent i = createEnergyIntent();
        return PendingIntent.getService(AssistantApplication.getAppContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static Intent createEnergyIntent() {
        Intent i = new Intent(AssistantApplication.getAppContext(), StatService.class);
        i.setAction("mobi.zenraria.ru.analytics.ACTION_ENERGY_CHANGE");
        return i;
    }
}
