/*
 * Broadcast receiver whose onReceive ignores the context and intent it is given, so broadcasts
 * routed here have no effect.
 */
package mobi.zenraria.ru.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TimeChangeReceiver
        extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
