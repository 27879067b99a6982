/*
 * Checks SportsAgent's list and card replies. A phrase is said through CoreHost, the list in the
 * reply is bound with StandIns.bindList, and its rows are rendered and tapped. A tap sends the
 * row's click intent and the card comes back as a new response, so each tap records the response
 * count first and awaits one response past it. Cards may arrive wrapped in an Utterance or as bare
 * RemoteViews, so both shapes are unwrapped.
 */
package mobi.dorvaza.builtin.sports;

import static mobi.dorvaza.builtin.StandIns.show;
import static mobi.dorvaza.builtin.StandIns.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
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
public class SportsAgentTest {

    @Test
    public void teamResultsListTheirMatchesAMatchByTapAndTheSchedule() throws Exception {
        StandIns.start();
        CoreHost host = new CoreHost(SportsAgent.class);
        Response response = host.say("как сыграл зенит", 1).get(0);
        RemoteListView list = ((Utterance) response.getPayload()).getValue();
        RemoteListAdapter adapter = StandIns.bindList(host, SportsAgent.class, list);
        assertEquals(2, adapter.getItemCount());
        View row = show(adapter.getLoadingView(0));
        assertEquals("Зенит", text(row, R.id.team1));
        assertEquals("2", text(row, R.id.team1Result));

        // Taken before the tap, so await returns only the match card and not the earlier list
        // reply.
        int start = host.responses.size();
        adapter.getClickIntent(1).send();
        Object match = host.await(start, 1).get(0).getPayload();
        // The card is either the value of an Utterance or the RemoteViews itself; the cast accepts
        // both shapes.
        View view = show((RemoteViews) (match instanceof Utterance ? ((Utterance) match).getValue() : match));
        assertEquals("Кубок России", text(view, R.id.tournament_name));

        Object schedule = host.say("когда играет зенит", 1).get(0).getPayload();
        view = show((RemoteViews) (schedule instanceof Utterance ? ((Utterance) schedule).getValue() : schedule));
        // The schedule row shows a dash where a played match shows its score.
        assertEquals("-", text(view, R.id.team1Result));
    }

    @Test
    public void rosterRowsGiveThePlayerCard() throws Exception {
        StandIns.start();
        CoreHost host = new CoreHost(SportsAgent.class);
        Response response = host.say("состав зенита", 1).get(0);
        RemoteListView list = ((Utterance) response.getPayload()).getValue();
        RemoteListAdapter adapter = StandIns.bindList(host, SportsAgent.class, list);
        assertEquals(1, adapter.getItemCount());
        assertEquals("Андрей Аршавин", text(show(adapter.getLoadingView(0)), R.id.sports_player));

        int start = host.responses.size();
        adapter.getClickIntent(0).send();
        Object card = host.await(start, 1).get(0).getPayload();
        View view = show((RemoteViews) (card instanceof Utterance ? ((Utterance) card).getValue() : card));
        assertEquals("10", text(view, R.id.number));
        assertEquals("172 см", text(view, R.id.sports_height));
        // The card's spoken text ends with the team name after a comma.
        assertTrue(((Utterance) card).getText().toString().endsWith(", Зенит"));
    }
}
