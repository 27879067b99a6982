package mobi.dorvaza.builtin;

import android.app.Service;
import android.location.Location;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;


import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import mobi.dorvaza.client.content.RemoteListAdapter;
import mobi.dorvaza.client.content.RemoteListView;
import mobi.dorvaza.core.CoreHost;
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

    /**
     * Only the first call starts the server, but every call sets the URLs and the location again,
     * since each Robolectric test begins with fresh preferences.
     */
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
        Prefs.setPreference(AppConfig.WEATHER_URL, server.getWeatherUrl());
        Prefs.setPreference(AppConfig.GEOCODER_URL, server.getGeocoderUrl());
        // ApiRequest keeps the base URL it read first for the package.
        Field packageName = ApiRequest.class.getDeclaredField("packageName");
        packageName.setAccessible(true);
        // Clearing the static field makes the next request read the base URL set above, not one
        // kept from an earlier test.
        packageName.set(null, null);
        Location location = new Location("gps");
        location.setLatitude(59.9343);
        location.setLongitude(30.3300);
        location.setAccuracy(10);
        // Stamped now; a fix meant to replace this one, such as the Kazan one in the cinema test,
        // is stamped later.
        location.setTime(System.currentTimeMillis());
        LocationHelper.getInstance(RuntimeEnvironment.getApplication()).updateLocation(location);
        return server;
    }

    /** Binds the hosted agent with the list's intent, as the list screen does, and gives its adapter. */
    public static RemoteListAdapter bindList(CoreHost host, Class<? extends Service> agent, RemoteListView list) {
        // The hosted agent's binder for a list intent is its RemoteListAdapter; a different binder
        // type fails this cast.
        return (RemoteListAdapter) host.agents.get(agent).onBind(list.getIntent());
    }

    /** The views as the conversation screen shows them. */
    public static View show(RemoteViews views) {
        // The parent gives the inflated views their layout parameters. It is not attached to any
        // window.
        return views.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
    }

    /**
     * The id must name a TextView in the view; any other view fails the cast, and a missing one
     * fails with a null.
     */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
