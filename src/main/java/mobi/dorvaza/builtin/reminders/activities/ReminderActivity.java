package mobi.dorvaza.builtin.reminders.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import mobi.dorvaza.builtin.alarm.WakeUpReceiver;
import mobi.dorvaza.builtin.reminders.ReminderDatabase;
import mobi.dorvaza.format.DateFormats;
import mobi.zenraria.game.android.ru.R;

/**
 * The screen of a reminder that is due, started by WakeUpReceiver with the reminder's time as its
 * id. It shows the note and plays the reminder's sound or the default notification sound; dismiss
 * removes the reminder, stops a ringing alarm screen and lets WakeUpReceiver arm the next one.
 */
public class ReminderActivity extends Activity {
    private long time;
    private Ringtone ringtone;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.ac_reminder);
        // A missing extra leaves 0, which is then used for both the lookup and the removal at
        // dismiss.
        time = getIntent().getLongExtra("mobi.dorvaza.builtin.alarm.intent.action.PLAY_SIGNAL_ID", 0);
        Cursor cursor = ReminderDatabase.getInstance(this).queryByTime(time);
        // With no row nothing plays and the layout keeps its own text; dismiss still removes and
        // broadcasts.
        if (cursor.moveToFirst()) {
            ((TextView) findViewById(R.id.reminder_text)).setText(cursor.getString(cursor.getColumnIndex("note")));
            ((TextView) findViewById(R.id.time)).setText(DateFormats.timeFormat.format(new java.util.Date(time)));
            String data = cursor.getString(cursor.getColumnIndex("data"));
            // A null or empty data column falls back to the default notification sound.
            // getRingtone may still give null.
            Uri sound = TextUtils.isEmpty(data) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : Uri.parse(data);
            ringtone = RingtoneManager.getRingtone(this, sound);
            if (ringtone != null) {
                ringtone.play();
            }
        }
        cursor.close();
    }

    public void dismiss(View view) {
        if (ringtone != null) {
            // The sound is not tied to this screen; it plays on until it is stopped here.
            ringtone.stop();
        }
        ReminderDatabase.getInstance(this).removeReminder(time);
        // setPackage keeps the broadcast inside this app.
        sendBroadcast(new Intent("mobi.dorvaza.builtin.reminders.ACTION_DISMISS_REMINDER").setPackage(getPackageName()));
        sendBroadcast(new Intent(this, WakeUpReceiver.class).setAction("mobi.dorvaza.builtin.alarm.intent.action.RETRACT"));
        finish();
    }
}
