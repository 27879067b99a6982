/*
 * Deletes stored alarms when a broadcast arrives, then has the agent redraw its alarm list. The
 * hash in the data URI's query picks one alarm, and -1 picks all of them.
 */
package mobi.dorvaza.builtin.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import mobi.dorvaza.base.Session;

class AgentDataReceiver extends BroadcastReceiver {

    final AlarmAgent agent;

    AgentDataReceiver(AlarmAgent agent) {
        this.agent = agent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // A missing or non-numeric hash parameter makes Long.valueOf throw, so every sender has to
        // set it.
        Long removeKey = Long.valueOf(data.getQueryParameter(AlarmUtils.extraHash));

        Session ses = intent.getParcelableExtra("mobi.dorvaza.builtin.alarm.Session");

        if (removeKey == -1) {
            AlarmDatabase.getInstance(agent).deleteAll();
        } else {
            AlarmDatabase.getInstance(agent).deleteByHash(removeKey);
        }

        agent.showAlarmList(ses, data, true);
    }
}
