package mobi.dorvaza.builtin.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.alarm.WakeUpReceiver;
import mobi.dorvaza.builtin.reminders.activities.ReminderActivity;
import mobi.dorvaza.core.CoreHost;
import mobi.zenraria.game.android.ru.R;

@RunWith(RobolectricTestRunner.class)
public class RemindersAgentTest {

    @Before
    public void clearReminders() {
        // the database is a process-wide singleton, kept from test to test
        ReminderDatabase.getInstance(RuntimeEnvironment.getApplication()).clearAll();
    }

    private static Response answer(CoreHost host, Response to, String text) {
        host.core.sendInput(new PendingInput(to.getUri(), text));
        host.settle();
        return host.responses.get(host.responses.size() - 1).second;
    }

    private static String text(CoreHost host, RemoteViews views, int id) {
        return ((TextView) views.apply(host.app, null).findViewById(id)).getText().toString();
    }

    @Test
    public void reminderIsCreatedListedDeletedAndRings() {
        CoreHost host = new CoreHost(RemindersAgent.class);
        Response draft = host.say("напомни завтра в 10 утра позвонить маме");
        assertEquals("позвонить маме", text(host, ((Utterance) draft.getPayload()).getValue(), R.id.reminder_text));
        answer(host, draft, "да");
        Cursor stored = ReminderDatabase.getInstance(host.app).queryAll();
        assertTrue(stored.moveToFirst());
        long time = stored.getLong(stored.getColumnIndex("time"));
        assertEquals("позвонить маме", stored.getString(stored.getColumnIndex("note")));
        stored.close();

        Response asked = host.say("напомни завтра в 9 утра");
        assertEquals(host.app.getString(R.string.bubble_reminder_qualify_text), asked.getPayload().toString());
        draft = answer(host, asked, "купить хлеб");
        assertEquals("купить хлеб", text(host, ((Utterance) draft.getPayload()).getValue(), R.id.reminder_text));

        RemoteViews list = ((Utterance) host.say("покажи напоминания").getPayload()).getValue();
        assertEquals("1 напоминание", text(host, list, R.id.reminders_count));
        host.click(list, R.id.remove);
        assertFalse(ReminderDatabase.getInstance(host.app).queryByTime(time).moveToFirst());

        ReminderDatabase.getInstance(host.app).addReminder(time, "позвонить маме", null, null);
        host.app.sendBroadcast(new Intent(host.app, WakeUpReceiver.class).setAction("mobi.dorvaza.builtin.alarm.intent.action.PLAY")
                .putExtra("mobi.dorvaza.builtin.alarm.intent.action.PLAY_SIGNAL_ID", time));
        shadowOf(Looper.getMainLooper()).idle();
        Intent ring = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ReminderActivity.class.getName(), ring.getComponent().getClassName());
        Robolectric.buildActivity(ReminderActivity.class, ring).setup().get().dismiss(null);
        assertFalse(ReminderDatabase.getInstance(host.app).queryByTime(time).moveToFirst());
    }
}
