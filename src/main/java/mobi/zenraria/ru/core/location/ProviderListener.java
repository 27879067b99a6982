package mobi.zenraria.ru.core.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Listener of one location provider: each fix goes to the service's LocationHelper, which keeps
 * the better one.
 */
class ProviderListener implements LocationListener {
    final LocationService service;

    ProviderListener(LocationService service) {
        this.service = service;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every fix is passed on unfiltered; choosing the better one is left to service.settings.
        service.settings.updateLocation(location);
    }

    /**
     * Provider status changes and enable or disable events are ignored.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
