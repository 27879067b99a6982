/*
 * When a dismiss broadcast arrives, stops the alarm's sound and finishes AlarmActivity. It does
 * nothing when the player was never created, and it leaves the stored alarm unchanged.
 */
package mobi.dorvaza.builtin.alarm.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StopAlarmReceiver extends BroadcastReceiver {
    final AlarmActivity alarmActivity;

    StopAlarmReceiver(AlarmActivity alarmActivity) {
        this.alarmActivity = alarmActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (alarmActivity.mediaPlayer != null) {
            alarmActivity.mediaPlayer.stop();
            alarmActivity.finish();
        }
    }

}
