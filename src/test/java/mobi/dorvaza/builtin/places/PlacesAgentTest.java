/*
 * Tests the places agent from a nearby-restaurant request to a place card. The answer's
 * RemoteListView is bound into a RemoteListAdapter, and its first row is rendered and checked.
 * That row's click intent leads to the card, whose name, phone and map are checked. StandIns is
 * started before the host.
 */
package mobi.dorvaza.builtin.places;

import static mobi.dorvaza.builtin.StandIns.show;
import static mobi.dorvaza.builtin.StandIns.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.StandIns;
import mobi.dorvaza.client.content.RemoteListAdapter;
import mobi.dorvaza.client.content.RemoteListView;
import mobi.dorvaza.core.CoreHost;
import mobi.zenraria.game.android.ru.R;

@RunWith(RobolectricTestRunner.class)
public class PlacesAgentTest {

    @Test
    public void restaurantsNearGiveBookableRowsAndARowGivesTheCardWithMapAndContacts() throws Exception {
        StandIns.start();
        CoreHost host = new CoreHost(PlacesAgent.class);
        Response response = host.say("найди ресторан рядом", 1).get(0);
        RemoteListView list = ((Utterance) response.getPayload()).getValue();
        RemoteListAdapter adapter = StandIns.bindList(host, PlacesAgent.class, list);
        assertEquals(2, adapter.getItemCount());
        View row = show(adapter.getLoadingView(0));
        assertEquals("Токио", text(row, R.id.place_name));
        // A visible vendor action marks the row as bookable.
        assertEquals(View.VISIBLE, row.findViewById(R.id.vendor_action).getVisibility());

        // The response count before the click is passed to await, so the card is the first
        // response after it.
        int start = host.responses.size();
        adapter.getClickIntent(0).send();
        Response card = host.await(start, 1).get(0);
        View view = show((RemoteViews) ((Utterance) card.getPayload()).getValue());
        assertEquals("Токио", text(view, R.id.place_name));
        // The card also shows the phone and a map image, which the list row is not checked for.
        assertEquals("+7 812 000-00-01", text(view, R.id.place_phones));
        assertNotNull(((ImageView) view.findViewById(R.id.map_image)).getDrawable());
    }
}
