/*
 * Drives SearchAgent through a CoreHost and checks, through the Robolectric shadow of the
 * application, the activity each search phrase starts. A web phrase starts a web search intent
 * carrying the words after the command, a picture phrase opens a search URL, and a price phrase
 * opens a link whose text parameter holds the item.
 */
package mobi.dorvaza.builtin.search;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.dorvaza.core.CoreHost;
import mobi.zenraria.game.android.ru.R;

@RunWith(RobolectricTestRunner.class)
public class SearchAgentTest {

    @Test
    public void webPictureAndPriceQueriesStartTheirSearches() {
        CoreHost host = new CoreHost(SearchAgent.class);
        assertEquals(host.app.getString(R.string.search_action_web), host.say("найди рецепт борща").getPayload().toString());
        // The reply itself is only the action bubble; the search is the next activity the
        // application shadow recorded.
        Intent web = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, web.getAction());
        assertEquals("рецепт борща", web.getStringExtra(SearchManager.QUERY));

        host.say("найди картинки котов");
        assertEquals("https://www.google.ru/search?tbm=isch&q=%D0%BA%D0%BE%D1%82%D0%BE%D0%B2",
                shadowOf(host.app).getNextStartedActivity().getDataString());

        host.say("сколько стоит велосипед");
        assertEquals("велосипед", shadowOf(host.app).getNextStartedActivity().getData().getQueryParameter("text"));
    }
}
