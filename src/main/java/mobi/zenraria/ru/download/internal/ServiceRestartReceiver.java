/*
 * Broadcast receiver tied to a DownloaderService: on each broadcast it refreshes the service
 * state, and if that state changed while DownloaderService.isServiceRunning() reports false, it
 * starts the owner's service class again with the saved pending intent, alias, name and types as
 * extras.
 */
package mobi.zenraria.ru.download.internal;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class ServiceRestartReceiver
extends BroadcastReceiver {
    final DownloaderService service;
    final Service owner;

    ServiceRestartReceiver(DownloaderService downloaderService, Service service) {
        this.service = downloaderService;
        this.owner = service;
    }

    public void onReceive(Context context, Intent intent) {
        // updateState runs first so the stateChanged check below sees its result.
        this.service.updateState();
        if (this.service.stateChanged && !DownloaderService.isServiceRunning()) {
            Log.d("CustomDM", "InnerBroadcastReceiver Called");
            Intent restartIntent = new Intent(context, this.owner.getClass());
            restartIntent.putExtra("EPI", this.service.pendingIntent);
            restartIntent.putExtra("EXTRA_ALIAS", this.service.alias);
            restartIntent.putExtra("EXTRA_NAME", this.service.name);
            restartIntent.putExtra("EXTRA_TYPES", this.service.types);
            context.startService(restartIntent);
        }
    }
}
