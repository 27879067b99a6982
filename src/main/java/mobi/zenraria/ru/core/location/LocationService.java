/*
 * Background service that keeps location listeners registered while clients hold it and removes
 * them after delays once nobody does. Clients send RETAIN and RELEASE actions, either directly or
 * through binding, and these adjust a counter. A PING registers the listeners briefly without
 * retaining. Removals run either immediately or through an AlarmManager alarm that sends
 * REMOVE_LISTENER back to this service. A per-provider boolean preference can turn providers on or
 * off while the service runs. The service stops itself when its last listener is removed.
 */
package mobi.zenraria.ru.core.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.text.format.DateUtils;

import java.util.HashMap;

import mobi.dorvaza.core.location.LocationHelper;
import mobi.dorvaza.core.util.CoreLog;

public final class LocationService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    private static final String PROVIDER_URI = "location.provider";

    /**
     * The number of outstanding retains. ping acts only at zero. release decrements without a
     * lower bound, so an unmatched release makes it negative.
     */
    private int retainCount;
    private SharedPreferences preferences;
    private LocationBinder binder;
    private LocationManager locationManager;
    private AlarmManager alarmManager;

    /**
     * Keyed by provider name. An entry exists exactly while updates are registered for that
     * provider, and requestUpdates checks it to avoid registering twice.
     */
    private HashMap<String, ProviderListener> listeners = new HashMap<String, ProviderListener>();
    LocationHelper settings;

    @Override
    public void onCreate() {
        CoreLog.trace("LocationService.onCreate()");
        super.onCreate();

        // Stores one boolean per provider name. Every read defaults to true, so a missing key
        // means enabled.
        preferences = getSharedPreferences("mobi.dorvaza.location.preferences.PROVIDERS", MODE_PRIVATE);
        preferences.registerOnSharedPreferenceChangeListener(this);
        binder = new LocationBinder(this);

        settings = LocationHelper.getInstance(this);
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions are matched as plain strings, and unknown ones are ignored. START_NOT_STICKY
        // means the system does not restart the service just to deliver a null intent.
        final String action = intent.getAction();
        if (action.equals("mobi.dorvaza.location.intent.action.PING")) {
            ping();
        } else if (action.equals("mobi.dorvaza.location.intent.action.RETAIN")) {
            retain();
        } else if (action.equals("mobi.dorvaza.location.intent.action.RELEASE")) {
            release();
        } else if (action.equals("mobi.dorvaza.location.intent.action.REMOVE_LISTENER")) {
            // The data URI comes from buildRemovalIntent, so its scheme-specific part is the
            // provider name, for example "gps".
            removeListener(intent.getData().getSchemeSpecificPart());
        }
        return Service.START_NOT_STICKY;
    }

    private void ping() {
        CoreLog.traceFormat("LocationService.onPing(): %d, %s", retainCount,
                settings.getLocation());
        // Delays for an unretained ping: gps gets 0 and is removed at once, network gets 5
        // minutes, and passive gets 15 minutes.
        if (retainCount == 0) {
            requestAllUpdates();
            scheduleAllRemovals();
        }
    }

    private void retain() {
        CoreLog.traceFormat("LocationService.onRetain(): %d, %s", retainCount,
                settings.getLocation());
        // Only the first retain registers listeners; later retains just raise the count.
        if (retainCount == 0) {
            requestAllUpdates();
        }
        retainCount += 1;
    }

    private void release() {
        CoreLog.traceFormat("LocationService.onRelease(): %d, %s", retainCount - 1,
                settings.getLocation());
        retainCount -= 1;
        // Once the last retain is released, the same delayed removals as ping are scheduled.
        if (retainCount == 0) {
            scheduleAllRemovals();
        }
    }

    private void removeListener(String provider) {
        removeUpdates(provider);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding counts as a retain and unbinding as a release. Returning true from onUnbind
        // makes the system call onRebind on the next bind, which retains again.
        startRetain(LocationService.this);
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        startRelease(LocationService.this);
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        startRetain(LocationService.this);
    }

    @Override
    public void onDestroy() {
        CoreLog.trace("LocationService.onDestroy()");
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String provider) {
        assert preferences == this.preferences;
        assert "gps".equals(provider) || "network".equals(provider) || "passive".equals(provider);

        // Uses the same true default as requestUpdates, so both agree about a provider that has no
        // stored value.
        boolean enabled = preferences.getBoolean(provider, true);

        CoreLog.traceFormat("LocationService.onSharedPreferenceChanged() provider: %s, enabled: %s",
                provider, enabled);

        if (enabled) {
            if ("gps".equals(provider)) {
                requestUpdates("gps", 5000, 50);
                if (retainCount == 0) {
                    scheduleRemoval("gps", 0);
                }
            } else if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
                requestUpdates(LocationManager.NETWORK_PROVIDER, 5000, 50);
                if (retainCount == 0) {
                    // The cast applies to MINUTE_IN_MILLIS before the multiply: 60000 times 5
                    // gives 300000 ms, and times 15 gives 900000 ms, both within int range.
                    scheduleRemoval("network", (int) DateUtils.MINUTE_IN_MILLIS * 5);
                }
            } else if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                requestUpdates(LocationManager.PASSIVE_PROVIDER, 5000, 50);
                if (retainCount == 0) {
                    scheduleRemoval("passive", (int) DateUtils.MINUTE_IN_MILLIS * 15);
                }
            }
        } else {
            // Disabling a provider removes its listener at once. If it was the last one, the
            // service stops.
            removeUpdates(provider);
        }
    }

    private void requestAllUpdates() {
        requestUpdates(LocationManager.GPS_PROVIDER, 5000, 50);
        requestUpdates(LocationManager.NETWORK_PROVIDER, 5000, 50);
        requestUpdates(LocationManager.PASSIVE_PROVIDER, 5000, 50);
    }

    private void requestUpdates(String provider, int minTime, int minDistance) {
        CoreLog.traceFormat("LocationService.requestUpdates(): %s", provider);
        if (!preferences.getBoolean(provider, true)) {
            CoreLog.traceFormat("LocationService.requestUpdates(): %s disabled", provider);
        } else if (listeners.containsKey(provider)) {
            CoreLog.traceFormat("LocationService.requestUpdates(): %s already registered", provider);
            // A retain before a delayed removal fires keeps the listener: the removal is cancelled.
            alarmManager.cancel(buildRemovalIntent(provider));
        } else {
            final PendingIntent intent = buildRemovalIntent(provider);
            // Clears any stale removal alarm before a new listener is registered.
            alarmManager.cancel(intent);

            final ProviderListener listener = new ProviderListener(this);
            listeners.put(provider, listener);
            locationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    private void scheduleAllRemovals() {
        scheduleRemoval("gps", 0);
        scheduleRemoval("network", (int) DateUtils.MINUTE_IN_MILLIS * 5);
        scheduleRemoval("passive", (int) DateUtils.MINUTE_IN_MILLIS * 15);
    }

    private void scheduleRemoval(String provider, int delay) {
        if (delay == 0) {
            // A zero delay skips the alarm entirely.
            removeUpdates(provider);
        } else {
            final long triggerAt = System.currentTimeMillis() + delay;
            final PendingIntent intent = buildRemovalIntent(provider);
            // RTC schedules on wall-clock time, now plus the delay, and does not wake a sleeping
            // device.
            alarmManager.set(AlarmManager.RTC, triggerAt, intent);
        }
    }

    private void removeUpdates(String provider) {
        CoreLog.traceFormat("LocationService.removeUpdates(): %s", provider);

        // Works even when the provider had no listener; the empty check below still runs.
        final ProviderListener listener = listeners.remove(provider);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }

        // This check runs regardless of retainCount, so removing the last provider stops the
        // service while it is still retained.
        if (listeners.isEmpty()) {
            CoreLog.traceFormat("LocationService.removeUpdates(): %s was last", provider);
            stopSelf();
        }
    }

    private PendingIntent buildRemovalIntent(String provider) {
        // Each provider gets its own data URI, so the three removal PendingIntents stay distinct
        // while repeated builds for one provider match each other.
        final Uri uri = Uri.parse(PROVIDER_URI + ":" + provider);
        return PendingIntent.getService(this, 0,
                new Intent(this, LocationService.class)
                        .setAction("mobi.dorvaza.location.intent.action.REMOVE_LISTENER")
                        .setData(uri), 0);
    }

    /**
     * Counting goes through onStartCommand even when triggered from onBind, so every change to
     * retainCount happens in that one place.
     */
    public static void startRetain(Context context) {
        context.startService(
                new Intent("mobi.dorvaza.location.intent.action.RETAIN")
                        .setClass(context, LocationService.class));

    }

    public static void startRelease(Context context) {
        context.startService(
                new Intent("mobi.dorvaza.location.intent.action.RELEASE")
                        .setClass(context, LocationService.class));
    }
}
