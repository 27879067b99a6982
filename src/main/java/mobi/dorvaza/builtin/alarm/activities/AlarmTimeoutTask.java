/*
 * Runs on the Timer's thread two minutes after ringing starts; it stops the sound, advances the
 * alarm's schedule and closes the activity.
 */
package mobi.dorvaza.builtin.alarm.activities;

import java.util.TimerTask;

class AlarmTimeoutTask extends TimerTask {
    final AlarmActivity alarmActivity;

    AlarmTimeoutTask(AlarmActivity alarmActivity) {
        this.alarmActivity = alarmActivity;
    }

    @Override
    public void run() {
        alarmActivity.stopPlayback();
        alarmActivity.updateAlarmSchedule();
        alarmActivity.finish();
    }
}
