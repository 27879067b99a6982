/*
 * Holds the LocationService that onBind returns to bound clients.
 */
package mobi.zenraria.ru.core.location;

import android.os.Binder;

class LocationBinder extends Binder {
    final LocationService service;

    LocationBinder(LocationService service) {
        this.service = service;
    }
}
