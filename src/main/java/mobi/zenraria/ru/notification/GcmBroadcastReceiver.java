package mobi.zenraria.ru.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM's com.google.android.c2dm.intent.RECEIVE broadcast and hands the same intent to
 * GcmIntentService, which reads the message from it.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The copy keeps the action and extras, so the service reads the message unchanged.
        Intent service = new Intent(intent);
        service.setClass(context, GcmIntentService.class);
        context.startService(service);
    }
}
