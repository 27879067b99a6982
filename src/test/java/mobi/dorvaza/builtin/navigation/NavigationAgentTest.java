/*
 * Checks agents that resolve a spoken city. PlacesAgent draws Kazan's card with a map, and
 * NavigationAgent answers the card's route button by starting a geo view intent. WeatherAgent
 * gives a forecast card for the city named in an inflected phrase. StandIns is started before each
 * host.
 */
package mobi.dorvaza.builtin.navigation;

import static mobi.dorvaza.builtin.StandIns.show;
import static mobi.dorvaza.builtin.StandIns.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.StandIns;
import mobi.dorvaza.builtin.places.PlacesAgent;
import mobi.dorvaza.builtin.weather.WeatherAgent;
import mobi.dorvaza.core.CoreHost;
import mobi.zenraria.game.android.ru.R;

@RunWith(RobolectricTestRunner.class)
public class NavigationAgentTest {

    @Test
    public void aCityOnTheMapGivesACardWhoseRouteButtonStartsNavigationThere() throws Exception {
        StandIns.start();
        CoreHost host = new CoreHost(PlacesAgent.class, NavigationAgent.class);
        Response card = host.say("покажи казань на карте", 1).get(0);
        View view = show((RemoteViews) ((Utterance) card.getPayload()).getValue());
        assertEquals("Казань", text(view, R.id.place_name));
        assertNotNull(((ImageView) view.findViewById(R.id.map_image)).getDrawable());

        // The response count before the tap is passed to await, so the route button's answer is
        // the first response after it.
        int start = host.responses.size();
        view.findViewById(R.id.navigate_to).performClick();
        Response response = host.await(start, 1).get(0);
        // The navigation answer's text is the place name. The VIEW intent's geo URI repeats the
        // card's coordinates as its query, followed by a percent-encoded label in parentheses.
        assertEquals("Казань", response.getPayload().toString());
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("geo:55.7887,49.1221?q=55.7887%2C49.1221(%D0%9A%D0%B0%D0%B7%D0%B0%D0%BD%D1%8C)",
                started.getDataString());
    }

    @Test
    public void weatherForANamedCityGivesThatCitysForecast() throws Exception {
        StandIns.start();
        CoreHost host = new CoreHost(WeatherAgent.class);
        Response response = host.say("погода в казани", 1).get(0);
        View card = show((RemoteViews) ((Utterance) response.getPayload()).getValue());
        // The phrase uses the inflected "в казани", yet the card names the city Казань.
        assertEquals("Казань", text(card, R.id.city_name));
    }
}
