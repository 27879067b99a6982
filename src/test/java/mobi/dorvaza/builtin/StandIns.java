package mobi.dorvaza.builtin;

import android.location.Location;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import mobi.dorvaza.core.location.LocationHelper;
import mobi.dorvaza.format.ApiRequest;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.server.AgentServices;
import mobi.zenraria.ru.server.GameServer;
import mobi.zenraria.ru.util.Prefs;

/**
 * Starts the stand-in servers and points the settings at them as the config XML and the config
 * preferences do, with the device on Nevsky Prospect in St Petersburg.
 */
public final class StandIns {
    private static GameServer server;

    public static GameServer start() throws Exception {
        if (server == null) {
            server = GameServer.start();
        }
        AgentServices agents = server.agents;
        AppConfig.getInstance().setRemoteApiUrl(agents.getRemoteApiUrl());
        AppConfig.getInstance().setPatternUrl(agents.searcher.getUrl());
        Prefs.setPreference(AppConfig.PLACES_API_URL, agents.getPlacesApiUrl());
        Prefs.setPreference(AppConfig.GOOGLE_MAP_URL, agents.getGoogleMapUrl());
        Prefs.setPreference(AppConfig.YANDEX_MAP_URL, agents.getYandexMapUrl());
        Prefs.setPreference(AppConfig.TOMESTO_URL, agents.getTomestoUrl());
        // ApiRequest keeps the base URL it read first for the package.
        Field packageName = ApiRequest.class.getDeclaredField("packageName");
        packageName.setAccessible(true);
        packageName.set(null, null);
        Location location = new Location("gps");
        location.setLatitude(59.9343);
        location.setLongitude(30.3300);
        location.setAccuracy(1);
        location.setTime(System.currentTimeMillis());
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).updateLocation(location);
        return server;
    }
}
