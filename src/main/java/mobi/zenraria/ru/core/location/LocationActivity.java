/*
 * Screen that waits for a usable device location. Between onStart and onStop it listens to the
 * GPS, network and passive providers. Each fix must pass LocationHelper.updateLocation before it
 * is stored and the screen is rebuilt. updateViews picks one of two layouts depending on whether
 * location is enabled on the device. One button opens the system location settings. The other
 * returns RESULT_OK with the launching intent and closes the screen.
 */
package mobi.zenraria.ru.core.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import mobi.dorvaza.core.location.LocationHelper;
import mobi.dorvaza.core.location.LocationUtils;
import mobi.zenraria.game.android.ru.R;

public class LocationActivity extends Activity implements LocationListener, View.OnClickListener {
    private LocationManager locationManager;
    private LocationHelper locationProvider;
    /**
     * Stays null until updateLocation accepts a fix; only this value decides the status text.
     */
    private Location lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        locationProvider = LocationHelper.getInstance(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // The cached fix goes through the same updateLocation filter as live updates, so the first
        // screen can already show a usable status.
        final Location location = locationProvider.getLocation();
        onLocationChanged(location);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A zero minimum time and distance asks every provider for all updates. Registration
        // happens in onStart and removal in onStop, so fixes only arrive while the screen is
        // visible.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redrawing on resume means a return from the settings screen shows the current location
        // switch state.
        updateViews();
    }

    // Shows either the "location disabled" screen or the current location status.
    private void updateViews(){
        if (!LocationUtils.isLocationEnabled(this)){
            setContentView(R.layout.ac_location_disabled);
            findViewById(R.id.btn_location_disabled).setOnClickListener(this);
        }
        else {
            setContentView(R.layout.ac_location_unknown);

            final Location location = getIntent().getParcelableExtra("mobi.dorvaza.intent.extra.LOCATION");
            final TextView warning = (TextView) findViewById(R.id.location_warning);
            final TextView status = (TextView) findViewById(R.id.location_status);
            final View progress = findViewById(R.id.location_progress);
            final View btn = findViewById(R.id.btn_location_unknown);

            // The first failing check chooses the warning: absent, then inaccurate, then too old.
            // If the extra passes all three, the warning keeps the layout's own text.
            if (location == null){
                warning.setText(R.string.location_warning_absent);
            }
            else if (!LocationUtils.isAccurateEnough(location)){
                warning.setText(R.string.location_warning_not_accurate);
            }
            else if (!LocationUtils.isRecent(location)){
                warning.setText(R.string.location_warning_too_old);
            }

            // The status follows lastLocation, not the intent extra, so a good new fix shows the
            // OK state even while the warning still describes the extra.
            if (lastLocation != null && LocationUtils.isUsable(lastLocation)){
                status.setText(getText(R.string.location_status_ok));
                progress.setVisibility(View.GONE);
            }
            else{
                status.setText(getText(R.string.location_status_progress));
                progress.setVisibility(View.VISIBLE);
            }
            btn.setOnClickListener(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationManager.removeUpdates(this);
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_location_disabled:
                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // The settings intent gets the new-task flag before it is started.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.btn_location_unknown:
                // The intent that launched this screen is returned unchanged as the result data.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
        }

    }

    @Override
    public void onLocationChanged(Location location) {
        // Rejected fixes leave lastLocation and the screen untouched; accepted ones rebuild the
        // whole layout through setContentView.
        if (locationProvider.updateLocation(location)){
            lastLocation = location;
            updateViews();
        }
    }

    /**
     * Provider status and enable or disable events trigger no redraw. The screen changes only on
     * resume or on an accepted fix.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
    }
}
