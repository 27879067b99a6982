/*
 * Keeps one system wake-up alarm pointed at the earliest stored reminder or alarm, and opens the
 * matching screen when it fires. RETRACT, app launch, boot, phone state changes and this package
 * being replaced all run rescheduleAll. rescheduleAll scans both databases and lets trackEarliest
 * keep the earliest time, with its id and type, in instance fields. It then sets a single
 * RTC_WAKEUP PendingIntent, which comes back as PLAY; launchSignal then starts ReminderActivity or
 * AlarmActivity, but only if the row still exists.
 */
package mobi.dorvaza.builtin.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.Calendar;

import mobi.dorvaza.builtin.alarm.activities.AlarmActivity;
import mobi.dorvaza.builtin.reminders.ReminderDatabase;
import mobi.dorvaza.builtin.reminders.activities.ReminderActivity;
import mobi.dorvaza.format.AppLog;
import mobi.zenraria.ru.util.CursorUtils;

public class WakeUpReceiver extends BroadcastReceiver {

    /**
     * The earliest candidate found by the current rescheduleAll scan, null until trackEarliest
     * sees the first row. nextSignalId is a reminder's time or an alarm's hash. nextSignalType is
     * 0 for a reminder, 1 for a one-shot alarm and 2 for a repeating one.
     */
    private Calendar nextAlarm;
    private long nextSignalId;
    private int nextSignalType;

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        AppLog.debug("WakeUpReceiver.onReceive(): %s", action);
        if ("mobi.dorvaza.builtin.alarm.intent.action.PLAY".equals(action)) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // the signal is only shown while no call is active
            if (manager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                // Missing extras default to type 0 and id 0, which sends the lookup to the
                // reminder database.
                int type = intent.getIntExtra("mobi.dorvaza.builtin.alarm.intent.action.PLAY_SIGNAL_TYPE", 0);
                long signalID = intent.getLongExtra("mobi.dorvaza.builtin.alarm.intent.action.PLAY_SIGNAL_ID", 0);
                launchSignal(context, signalID, type);
            }
        } else if ("mobi.dorvaza.builtin.alarm.intent.action.RETRACT".equals(action)
                || "mobi.zenraria.ru.intent.action.APP_LAUNCHED".equals(action)
                || Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            rescheduleAll(context);
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            if (intent.getIntExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.CALL_STATE_IDLE) == TelephonyManager.CALL_STATE_IDLE) {
                rescheduleAll(context);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            // Only an update of this app's own package triggers a reschedule.
            Uri data = intent.getData();
            String dataPart = data.getSchemeSpecificPart();
            if (dataPart.equals(context.getPackageName())) {
                rescheduleAll(context);
            }
        }
    }

    /**
     * Type 0 looks the id up as a reminder time, and types 1 and 2 look it up as an alarm hash.
     * Any other type leaves the cursor null, so nothing starts; the same happens when the row was
     * deleted after scheduling.
     */
    private void launchSignal(final Context context, long signalID, int type) {
        Cursor cursor = null;
        Intent showIntent = new Intent();
        if (type == 0) {
            cursor = ReminderDatabase.getInstance(context).queryByTime(signalID);
            showIntent.setClass(context, ReminderActivity.class);
        } else if (type == 2 || type == 1) {
            cursor = AlarmDatabase.getInstance(context).queryByHash(signalID);
            showIntent.setClass(context, AlarmActivity.class);
        }

        if (cursor != null && cursor.moveToFirst()) {
            // NEW_TASK is required to start an activity from a receiver's Context.
            showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showIntent.putExtra("mobi.dorvaza.builtin.alarm.intent.action.PLAY_SIGNAL_ID", signalID);
            context.startActivity(showIntent);
        }
        CursorUtils.closeQuietly(cursor);
    }

    /**
     * Reminders are scanned first, so when times are equal a reminder wins over an alarm. Past
     * times are not filtered out, and AlarmManager fires a past trigger time at once. When both
     * tables are empty, no alarm is set here.
     */
    private void rescheduleAll(final Context context) {
        Cursor reminders = ReminderDatabase.getInstance(context).queryAll();
        if (reminders.moveToFirst()) {
            int timeInd = reminders.getColumnIndex("time");
            do {
                long alarmTime = reminders.getLong(timeInd);
                Calendar calTime = Calendar.getInstance();
                calTime.setTimeInMillis(alarmTime);
                trackEarliest(alarmTime, calTime, 0);
            } while (reminders.moveToNext());
        }
        reminders.close();

        Cursor alarmsCursor = AlarmDatabase.getInstance(context).queryAll();
        if (alarmsCursor.moveToFirst()) {
            final int hashInd = alarmsCursor.getColumnIndex(AlarmDatabase.TIME_HASH);
            final int factInd = alarmsCursor.getColumnIndex(AlarmDatabase.REAL_TIME);
            do {
                long alarmHash = alarmsCursor.getLong(hashInd);
                long alarmTime = alarmsCursor.getLong(factInd);

                // An alarm with no day flags is one-shot (1), otherwise repeating (2). Its trigger
                // is real_time, not time.
                int type = 1;
                int[] days = AlarmDatabase.daysFromCursor(alarmsCursor);
                if (days != null) {
                    type = 2;
                }

                Calendar alarmCal = Calendar.getInstance();
                alarmCal.setTimeInMillis(alarmTime);
                trackEarliest(alarmHash, alarmCal, type);
            } while (alarmsCursor.moveToNext());
        }
        alarmsCursor.close();

        if (nextAlarm != null) {
            AppLog.debug("WakeUp: retract alarm at %s", nextAlarm.getTime());
            Intent intent = new Intent(context, WakeUpReceiver.class);
            intent.setAction("mobi.dorvaza.builtin.alarm.intent.action.PLAY");
            intent.putExtra("mobi.dorvaza.builtin.alarm.intent.action.PLAY_SIGNAL_ID", nextSignalId);
            intent.putExtra("mobi.dorvaza.builtin.alarm.intent.action.PLAY_SIGNAL_TYPE", nextSignalType);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent identity, so cancel
            // removes the previously set wake-up and only the newest extras are delivered.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextAlarm.getTimeInMillis(), pendingIntent);
        }
    }

    /**
     * The first call copies cal, and later calls take cal only if it is strictly earlier, so ties
     * keep the first row seen. For example, times 9:00, 8:00, 8:00 leave 8:00 with the second
     * row's id and type.
     */
    private void trackEarliest(long id, Calendar cal, int type) {
        if (nextAlarm == null) {
            nextAlarm = Calendar.getInstance();
            nextAlarm.setTime(cal.getTime());
            nextSignalId = id;
            nextSignalType = type;
        }

        if (cal.before(nextAlarm)) {
            nextAlarm.setTime(cal.getTime());
            nextSignalId = id;
            nextSignalType = type;
        }
    }
}
