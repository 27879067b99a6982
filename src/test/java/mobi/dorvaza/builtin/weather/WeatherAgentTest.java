package mobi.dorvaza.builtin.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.core.CoreHost;
import mobi.dorvaza.core.location.LocationHelper;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.server.GameServer;
import mobi.zenraria.ru.util.Prefs;

@RunWith(RobolectricTestRunner.class)
public class WeatherAgentTest {
    private GameServer server;
    private CoreHost host;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        Prefs.setPreference(AppConfig.WEATHER_URL, server.getWeatherUrl());
        Prefs.setPreference(AppConfig.GEOCODER_URL, server.getGeocoderUrl());
        host = new CoreHost(WeatherAgent.class);
        // the device is on Arbat, Moscow; the geocoder names its city
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.751);
        here.setLongitude(37.594);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        LocationHelper.getInstance(host.app).updateLocation(here);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Response ask(String text) throws InterruptedException {
        int count = host.responses.size();
        host.say(text);
        return host.awaitResponses(count + 1);
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void dayCardYesNoAnswerPeriodListAndRowTap() throws Exception {
        View card = ((RemoteViews) ((Utterance) ask("какая погода").getPayload()).getValue()).apply(host.app, null);
        assertEquals("Москва", text(card, R.id.city_name));

        Object[] answer = ask("будет ли завтра дождь").getPayload();
        boolean rain = LocalDate.now().plusDays(1).getDayOfYear() % 3 == 1;
        assertEquals(host.app.getString(rain ? R.string.bubble_weather_condition_yes : R.string.bubble_weather_condition_no),
                answer[0].toString());

        RemoteViews list = ((Utterance) ask("погода на 3 дня").getPayload()).getValue();
        ViewGroup rows = (ViewGroup) list.apply(host.app, null).findViewById(R.id.content);
        assertEquals(3, rows.getChildCount() - rows.getChildCount() / 2);
        int count = host.responses.size();
        host.click(list, R.id.root);
        View day = ((RemoteViews) host.responses.get(count).second.getPayload()).apply(host.app, null);
        assertEquals("Москва", text(day, R.id.city_name));

        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(host.app.getString(R.string.bubble_error_network), ask("какая погода").getPayload().toString());
    }

    @Test
    public void rangesOverTenDaysAreRefused() throws Exception {
        assertEquals(host.app.getString(R.string.bubble_weather_wrong_period), ask("погода на 12 дней").getPayload().toString());
    }
}
