/*
 * Drives the alarm agent end to end under Robolectric. Spoken requests go through a CoreHost, and
 * answers and taps on the returned RemoteViews reach the agent. Results are checked in
 * AlarmDatabase, in the shadow AlarmManager and in activities started from WakeUpReceiver
 * broadcasts. Other tests call AlarmUtils directly for the next ring time and for the hash that
 * keys repeating alarms. Both the alarm and reminder tables are cleared before each test, and each
 * PLAY or RETRACT broadcast is followed by idling the main looper before anything is read.
 */
package mobi.dorvaza.builtin.alarm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.alarm.activities.AlarmActivity;
import mobi.dorvaza.builtin.alarm.activities.TimeActivity;
import mobi.dorvaza.builtin.reminders.ReminderDatabase;
import mobi.dorvaza.core.CoreHost;
import mobi.zenraria.game.android.ru.R;

@RunWith(RobolectricTestRunner.class)
public class AlarmAgentTest {

    @Before
    public void clearAlarms() {
        // the databases are process-wide singletons, kept from test to test
        AlarmDatabase.getInstance(RuntimeEnvironment.getApplication()).deleteAll();
        // Reminders are cleared as well because RETRACT arms whichever of reminders and alarms
        // comes first, so a leftover reminder would change which time gets armed.
        ReminderDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAll();
    }

    @Test
    public void spokenAlarmIsConfirmedStoredArmedListedAndRemoved() {
        CoreHost host = new CoreHost(AlarmAgent.class);
        Response confirmation = host.say("разбуди меня в 7 утра");
        Utterance draft = confirmation.getPayload();
        // The confirmation's payload is an Utterance whose value is the draft's RemoteViews, and
        // "7 утра" is shown as 07:00.
        assertEquals("07:00", host.text((RemoteViews) draft.getValue(), R.id.time));

        // The "да" answer confirms the draft, and the checks below expect one stored row and an
        // armed AlarmManager entry.
        host.answer(confirmation, "да");
        Cursor alarms = AlarmDatabase.getInstance(host.app).queryAll();
        assertEquals(1, alarms.getCount());
        alarms.close();
        ShadowAlarmManager.ScheduledAlarm armed = shadowOf((AlarmManager) host.app.getSystemService(
                android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar ring = Calendar.getInstance();
        ring.setTimeInMillis(armed.triggerAtTime);
        // Only the hour is compared because the day of the next 7:00 depends on whether 7:00 has
        // already passed when the test runs.
        assertEquals(7, ring.get(Calendar.HOUR_OF_DAY));

        RemoteViews list = ((Utterance) host.say("покажи будильники").getPayload()).getValue();
        assertEquals("1 будильник", host.text(list, R.id.alarms_count));
        // Taking the count before the tap lets the assertion below require that removal produces
        // exactly one new response.
        int count = host.responses.size();
        host.click(list, R.id.remove);
        assertEquals(count + 1, host.responses.size());
        RemoteViews after = ((Utterance) host.last().getPayload()).getValue();
        // Applying the RemoteViews inflates them into real views so the veil's visibility can be
        // read, and the veil is expected to be visible after removal.
        View row = after.apply(host.app, null).findViewById(R.id.veil);
        assertEquals(View.VISIBLE, row.getVisibility());
        alarms = AlarmDatabase.getInstance(host.app).queryAll();
        assertEquals(0, alarms.getCount());
        alarms.close();
    }

    @Test
    public void dayToggleOfARepeatingDraftResendsItWithThatDay() {
        CoreHost host = new CoreHost(AlarmAgent.class);
        Response draft = host.say("буди меня каждый понедельник в 8 утра");
        // Bundle 0 of the draft carries the selected days under AlarmUtils.extraDays, and Monday
        // comes from "каждый понедельник".
        assertArrayEquals(new int[] {Calendar.MONDAY}, draft.getBundle(0).getIntArray(AlarmUtils.extraDays));
        host.click((RemoteViews) ((Utterance) draft.getPayload()).getValue(), R.id.friday);
        Response resent = host.last();
        // An equal URI shows that the toggle resends the same draft, and the days come back in the
        // order Monday, Friday.
        assertEquals(draft.getUri(), resent.getUri());
        assertArrayEquals(new int[] {Calendar.MONDAY, Calendar.FRIDAY}, resent.getBundle(0).getIntArray(AlarmUtils.extraDays));
    }

    @Test
    public void theDraftsTimePickerOutlivesARotationAndResendsTheDraftAtTheChosenTime() {
        CoreHost host = new CoreHost(AlarmAgent.class);
        Response draft = host.say("разбуди меня в 7 утра");
        host.click((RemoteViews) ((Utterance) draft.getPayload()).getValue(), R.id.time_button);
        // The time button starts TimeActivity, and recreate() after setup() rebuilds it as a
        // rotation would, so the dialog fetched next is the one shown after the rebuild.
        Robolectric.buildActivity(TimeActivity.class, shadowOf(host.app).getNextStartedActivity()).setup().recreate();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(9, 30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // The chosen 9:30 comes back as 09:30, zero-padded like the 07:00 above.
        assertEquals("09:30", host.text((RemoteViews) host.last().getPayload(), R.id.time));
    }

    @Test
    public void playStartsTheAlarmScreenWhereDismissDeletesAndSnoozeDelays() {
        Application app = RuntimeEnvironment.getApplication();
        AlarmDatabase db = AlarmDatabase.getInstance(app);
        long time = System.currentTimeMillis();
        // The first argument is the hash and the second the ring time; a one-off alarm uses its
        // time as its hash, matching alarmHash(time, null) == time checked in a later test.
        db.insertAlarm(time, time, null, null);
        int[] days = {Calendar.MONDAY};
        long hash = AlarmUtils.alarmHash(time, days);
        // The repeating Monday alarm at the same moment is stored under the hash alarmHash gives
        // for that time and day set.
        db.insertAlarm(hash, time, null, days);

        app.sendBroadcast(new Intent(app, WakeUpReceiver.class).setAction("mobi.dorvaza.builtin.alarm.intent.action.PLAY")
                .putExtra("mobi.dorvaza.builtin.alarm.intent.action.PLAY_SIGNAL_ID", time)
                .putExtra("mobi.dorvaza.builtin.alarm.intent.action.PLAY_SIGNAL_TYPE", 1));
        // The broadcast is delivered on the main looper, so the looper is idled before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), ring.getComponent().getClassName());
        AlarmActivity activity = Robolectric.buildActivity(AlarmActivity.class, ring).setup().get();
        // Dismissing removes the one-off alarm's row, which is looked up by its hash, here equal
        // to its time.
        activity.dismiss(null);
        assertFalse(db.queryByHash(time).moveToFirst());

        // The same ring intent is reused with the repeating alarm's hash, so the second activity
        // acts on that row.
        ring.putExtra("mobi.dorvaza.builtin.alarm.intent.action.PLAY_SIGNAL_ID", hash);
        activity = Robolectric.buildActivity(AlarmActivity.class, ring).setup().get();
        activity.snooze(null);
        Cursor snoozed = db.queryByHash(hash);
        assertTrue(snoozed.moveToFirst());
        long delay = snoozed.getLong(snoozed.getColumnIndex(AlarmDatabase.REAL_TIME)) - System.currentTimeMillis();
        // Snoozing keeps the row and moves REAL_TIME about 15 minutes ahead: the delay must be
        // over 840000 ms and at most 900000 ms, which allows up to a minute between the snooze and
        // reading the clock.
        assertTrue(delay > 14 * 60 * 1000 && delay <= 15 * 60 * 1000);
        snoozed.close();
    }

    @Test
    public void nextAlarmTimeIsTheSoonestDayAndTheHashTellsDaySetsApart() {
        Calendar now = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so (d + 1) % 7 + 1 is the day two ahead, wrapping
        // around the week: for Saturday, 7, it gives 8 % 7 + 1 = 2, Monday.
        int inTwoDays = (now.get(Calendar.DAY_OF_WEEK) + 1) % 7 + 1;
        // In the same way (d + 3) % 7 + 1 is four days ahead: for Friday, 6, it gives 9 % 7 + 1 =
        // 3, Tuesday.
        int inFourDays = (now.get(Calendar.DAY_OF_WEEK) + 3) % 7 + 1;
        // The later day is listed first, so the check shows the soonest day is chosen regardless
        // of the array's order.
        Calendar next = AlarmUtils.nextAlarmTime(now.getTimeInMillis(), new int[] {inFourDays, inTwoDays});
        now.add(Calendar.DAY_OF_MONTH, 2);
        assertEquals(now.get(Calendar.DAY_OF_YEAR), next.get(Calendar.DAY_OF_YEAR));
        // Comparing the hour shows that the given moment's time of day is kept on the chosen day.
        assertEquals(now.get(Calendar.HOUR_OF_DAY), next.get(Calendar.HOUR_OF_DAY));

        long time = 1700000000000L;
        // Without days the hash is the time itself, and two different day sets at the same time
        // must give different hashes.
        assertEquals(time, AlarmUtils.alarmHash(time, null));
        assertFalse(AlarmUtils.alarmHash(time, new int[] {2}) == AlarmUtils.alarmHash(time, new int[] {3}));
    }

    @Test
    public void retractArmsTheEarliestOfRemindersAndAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        ReminderDatabase.getInstance(app).addReminder(now + 7200000, "позвонить маме", null, null);
        AlarmDatabase.getInstance(app).insertAlarm(now + 10800000, now + 10800000, null, null);
        // The reminder at two hours (7200000 ms) comes before the alarm at three hours, so the
        // armed entry carries type 0.
        assertArmed(app, now + 7200000, 0);

        AlarmDatabase.getInstance(app).insertAlarm(now + 3600000, now + 3600000, null, null);
        // The new alarm at one hour is now the earliest entry, so the next RETRACT arms it with
        // type 1.
        assertArmed(app, now + 3600000, 1);
    }

    /**
     * Sends RETRACT, idles the main looper so it is delivered, then checks the next scheduled
     * alarm's trigger time and the type extra in the intent saved behind its PendingIntent.
     */
    private static void assertArmed(Application app, long time, int type) {
        app.sendBroadcast(new Intent(app, WakeUpReceiver.class).setAction("mobi.dorvaza.builtin.alarm.intent.action.RETRACT"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm armed = shadowOf((AlarmManager) app.getSystemService(
                android.content.Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(time, armed.triggerAtTime);
        Intent play = shadowOf(armed.operation).getSavedIntent();
        assertEquals(type, play.getIntExtra("mobi.dorvaza.builtin.alarm.intent.action.PLAY_SIGNAL_TYPE", -1));
    }
}
