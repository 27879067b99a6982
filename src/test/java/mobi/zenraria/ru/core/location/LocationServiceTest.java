package mobi.zenraria.ru.core.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;

import mobi.dorvaza.core.location.LocationHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
    private ServiceController<LocationService> service;

    /** Delivers the intent the app last started the service with, as the system would. */
    private void deliver(Intent intent) {
        if (service == null) {
            service = Robolectric.buildService(LocationService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
    }

    private int listeners(String provider) {
        return locations.getLocationUpdateListeners(provider).size();
    }

    @Test
    public void aRetainListensToEveryProviderAndTheReleaseRemovesThemInTurns() {
        LocationService.startRetain(app);
        deliver(shadowOf(app).getNextStartedService());
        assertEquals(List.of(1, 1, 1), List.of(listeners("gps"), listeners("network"), listeners("passive")));

        Location fix = new Location("gps");
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(55.75, LocationHelper.getLastLocation(app).getLatitude(), 1e-9);

        // Released: gps goes at once, network and passive when their alarms fire (5 and 15 min).
        LocationService.startRelease(app);
        deliver(shadowOf(app).getNextStartedService());
        assertEquals(List.of(0, 1, 1), List.of(listeners("gps"), listeners("network"), listeners("passive")));
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        long now = System.currentTimeMillis();
        Intent network = null, passive = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            Intent removal = shadowOf(alarm.operation).getSavedIntent();
            long minutes = Math.round((alarm.getTriggerAtMs() - now) / 60000.0);
            if (removal.getData().getSchemeSpecificPart().equals("network") && minutes == 5) {
                network = removal;
            } else if (removal.getData().getSchemeSpecificPart().equals("passive") && minutes == 15) {
                passive = removal;
            }
        }
        deliver(network);
        assertEquals(List.of(0, 0, 1), List.of(listeners("gps"), listeners("network"), listeners("passive")));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        deliver(passive);
        assertEquals(List.of(0, 0, 0), List.of(listeners("gps"), listeners("network"), listeners("passive")));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void onlyTheLastReleaseSchedulesRemovalAndARetainBringsGpsBack() {
        LocationService.startRetain(app);
        LocationService.startRetain(app);
        LocationService.startRelease(app);
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            deliver(started);
        }
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(List.of(1, 1, 1), List.of(listeners("gps"), listeners("network"), listeners("passive")));
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        LocationService.startRelease(app);
        deliver(shadowOf(app).getNextStartedService());
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Retained again before the alarms: gps, removed at once, is requested again.
        LocationService.startRetain(app);
        deliver(shadowOf(app).getNextStartedService());
        assertEquals(List.of(1, 1, 1), List.of(listeners("gps"), listeners("network"), listeners("passive")));
    }
}
