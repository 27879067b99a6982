/*
 * Shows a full-screen alarm over the lock screen, plays the alarm's sound and posts a
 * notification. onCreate loads the alarm row by the id carried in the launch intent. Dismiss, the
 * back key and the two-minute AlarmTimeoutTask all stop playback and call updateAlarmSchedule,
 * which deletes a one-time alarm or moves a repeating one to its next occurrence. Snooze instead
 * pushes the stored real time 15 minutes ahead. Each of these paths then broadcasts RETRACT to
 * WakeUpReceiver, and while the activity is started, StopAlarmReceiver can stop the sound from
 * outside.
 */
package mobi.dorvaza.builtin.alarm.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Timer;

import mobi.dorvaza.builtin.alarm.AlarmDatabase;
import mobi.dorvaza.builtin.alarm.AlarmUtils;
import mobi.dorvaza.builtin.alarm.WakeUpReceiver;
import mobi.dorvaza.format.DateFormats;
import mobi.zenraria.game.android.ru.R;

public class AlarmActivity extends Activity {
    private String alarmTimeText;
    /**
     * Primary key of the alarm row, kept from the launch intent so that dismiss, snooze and
     * updateAlarmSchedule all act on the same row.
     */
    private Long signalId;
    private NotificationManager notificationManager;
    /**
     * Package-visible so that StopAlarmReceiver can stop it. It is created in onCreate only when
     * the alarm row exists, and stays null otherwise.
     */
    MediaPlayer mediaPlayer;
    /**
     * Built with this activity when the object is constructed; it is registered in onStart and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver stopReceiver = new StopAlarmReceiver(this);
    /** The two-minute timeout; cancelled when the user acts, so it can't undo a snooze. */
    private Timer timer;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The same mask and values switch all four flags on, so the alarm turns the screen on and
        // shows full screen above the lock screen.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.ac_alarm);
        TextView textView = (TextView) findViewById(R.id.time);
        Intent intent = getIntent();
        // A missing extra gives 0. If no row matches the key, moveToFirst fails and the screen
        // shows no time, plays nothing and posts no notification.
        long primaryKey = intent.getLongExtra("mobi.dorvaza.builtin.alarm.intent.action.PLAY_SIGNAL_ID", 0);
        signalId = primaryKey;
        AlarmDatabase db = AlarmDatabase.getInstance(this);
        Uri uri = null;
        Cursor query = db.queryByHash(primaryKey);
        if (query.moveToFirst()) {
            String data = query.getString(query.getColumnIndex("data"));
            // A null or empty data column means no custom sound was chosen, so the default alarm
            // ringtone below is used.
            if (data != null && !data.equals("")) {
                uri = Uri.parse(data);
            }

            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(query.getLong(query.getColumnIndex("time")));
            alarmTimeText = DateFormats.timeFormat.format(time.getTime());
            textView.setText(alarmTimeText);

            if (uri == null) {
                uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }

            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(this, uri);
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // With the alarm stream muted, the player is never prepared or started and no
                // timer is scheduled, so the screen stays until the user acts; stopPlayback copes
                // with the unprepared player.
                if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                    mediaPlayer.setLooping(true);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    // stop ringing automatically after two minutes
                    timer = new Timer();
                    timer.schedule(new AlarmTimeoutTask(this), 120000);
                }
            } catch (Exception e) {
                // Any failure to load or start the sound is only logged, so the time text and the
                // notification still appear.
                e.printStackTrace();
            }

            // Tapping the notification reopens this activity. SINGLE_TOP reuses the instance
            // already on top instead of stacking a second one, and FLAG_CANCEL_CURRENT replaces
            // any earlier pending intent.
            Intent notificationIntent = new Intent(this, AlarmActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.notification_alarm)
                    .setAutoCancel(true)
                    .setContentText(getText(R.string.alarm_caption))
                    .setTicker(alarmTimeText)
                    .setDefaults(2)
                    .setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT))
                    .setWhen(System.currentTimeMillis())
                    .setContentTitle(getString(R.string.app_name));
            Notification notification = builder.build();
            // The fixed id 1024 is the one that dismiss, snooze and the back key cancel.
            notificationManager.notify(1024, notification);
        }
    }

    /**
     * Button handler. The timeout is cancelled first so that it cannot run updateAlarmSchedule a
     * second time after this call.
     */
    public void dismiss(View view) {
        cancelTimeout();
        stopPlayback();
        notificationManager.cancel(1024);
        updateAlarmSchedule();
        finish();
    }

    /**
     * Used by dismiss, the back key and AlarmTimeoutTask. A row with single_time 1 is deleted. Any
     * other value keeps the row and stores, as its real time, the next occurrence from
     * AlarmUtils.nextAlarmTime, computed from the row's original time column and its days. The
     * RETRACT broadcast is sent even when no row was found.
     */
    final void updateAlarmSchedule() {
        AlarmDatabase db = AlarmDatabase.getInstance(this);
        Cursor query = db.queryByHash(signalId);
        if (query.moveToFirst()) {
            int singleTime = query.getInt(query.getColumnIndex("single_time"));
            if (singleTime == 1) {
                db.deleteByHash(signalId);
            } else {
                int[] days = AlarmDatabase.daysFromCursor(query);
                long alarmTime = query.getLong(query.getColumnIndex("time"));
                Calendar calendar = AlarmUtils.nextAlarmTime(alarmTime, days);
                db.updateRealTime(signalId, calendar.getTimeInMillis());
            }
        }
        Intent intent = new Intent(this, WakeUpReceiver.class);
        intent.setAction("mobi.dorvaza.builtin.alarm.intent.action.RETRACT");
        sendBroadcast(intent);
    }

    /**
     * Only the real time moves, never the time column, so a later dismiss still computes the next
     * occurrence from the alarm's set time. 15 * 60 * 1000 = 900000 ms, so a snooze pressed at
     * 07:00 rings again at 07:15.
     */
    public void snooze(View view) {
        cancelTimeout();
        AlarmDatabase db = AlarmDatabase.getInstance(this);
        Cursor query = db.queryByHash(signalId);
        if (query.moveToFirst()) {
            db.updateRealTime(signalId, System.currentTimeMillis() + 15 * 60 * 1000);
        }
        Intent intent = new Intent(this, WakeUpReceiver.class);
        intent.setAction("mobi.dorvaza.builtin.alarm.intent.action.RETRACT");
        sendBroadcast(intent);
        stopPlayback();
        notificationManager.cancel(1024);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The superclass finishes the activity; the steps after it do the same cleanup that
        // dismiss does.
        super.onBackPressed();
        cancelTimeout();
        stopPlayback();
        notificationManager.cancel(1024);
        updateAlarmSchedule();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets a DISMISS_REMINDER broadcast stop the sound and close this screen through
        // StopAlarmReceiver.
        registerReceiver(stopReceiver, new IntentFilter("mobi.dorvaza.builtin.reminders.ACTION_DISMISS_REMINDER"));
    }

    @Override
    public void onDestroy() {
        // Runs on every exit path, so the timer and the sound end even when the activity is
        // destroyed without any button being pressed.
        cancelTimeout();
        stopPlayback();
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    private void cancelTimeout() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Package-visible for AlarmTimeoutTask. MediaPlayer.stop throws IllegalStateException when the
     * player was never prepared, as with a muted alarm stream, so that case is logged and ignored.
     * Calling stop again on a player that is already stopped is allowed.
     */
    final void stopPlayback() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

}
