/*
 * Forwards the extras of each received broadcast to the agent given at construction, which
 * confirms from that Bundle.
 */
package mobi.dorvaza.builtin.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

class AgentExtrasReceiver extends BroadcastReceiver {

    final AlarmAgent agent;

    AgentExtrasReceiver(AlarmAgent agent) {
        this.agent = agent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        agent.confirmFromBundle(extras);
    }
}
