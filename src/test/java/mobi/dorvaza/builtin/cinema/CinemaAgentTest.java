/*
 * Walks the cinema agent through films, cinemas and shows, with StandIns started first, and reads
 * each bubble by rendering it with show and text. List bubbles are bound through StandIns.bindList
 * into a RemoteListAdapter, and sending a row's click intent moves to the next step. The response
 * count taken before each step is passed to await together with 1, and the first response returned
 * is taken as that step's answer. The first test goes from films to a film's cinemas, then to the
 * show times screen, a show bubble and RemindersAgent. The second test covers lookups by name, top
 * films, nearby cinemas and the Places answer in Kazan.
 */
package mobi.dorvaza.builtin.cinema;

import static mobi.dorvaza.builtin.StandIns.show;
import static mobi.dorvaza.builtin.StandIns.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.StandIns;
import mobi.dorvaza.builtin.reminders.RemindersAgent;
import mobi.dorvaza.client.content.RemoteListAdapter;
import mobi.dorvaza.client.content.RemoteListView;
import mobi.dorvaza.core.CoreHost;
import mobi.dorvaza.core.location.LocationHelper;
import mobi.zenraria.game.android.ru.R;

@RunWith(RobolectricTestRunner.class)
public class CinemaAgentTest {

    @Test
    public void filmsNearGiveTheirCinemasThenShowTimesAndAShowBubbleWithAReminder() throws Exception {
        StandIns.start();
        CoreHost host = new CoreHost(CinemaAgent.class, RemindersAgent.class);
        // The films bubble's text names both films, separated by a comma, in list order.
        Utterance films = (Utterance) host.say("что идет в кино", 1).get(0).getPayload();
        assertTrue(films.getText().toString().contains("Звёздный путь, Метро"));
        RemoteListAdapter adapter = StandIns.bindList(host, CinemaAgent.class, (RemoteListView) films.getValue());
        assertEquals(2, adapter.getItemCount());
        assertEquals("Звёздный путь", text(show(adapter.getLoadingView(0)), R.id.movie_title));

        // The film's row gives the cinemas near with its shows.
        int start = host.responses.size();
        adapter.getClickIntent(0).send();
        Utterance film = (Utterance) host.await(start, 1).get(0).getPayload();
        adapter = StandIns.bindList(host, CinemaAgent.class, (RemoteListView) film.getValue());
        // Аврора is the only nearby cinema listed for this film.
        assertEquals(1, adapter.getItemCount());
        assertEquals("Аврора", text(show(adapter.getLoadingView(0)), R.id.cinema_name));

        // Its row opens the show times screen; a time there gives the show bubble.
        adapter.getClickIntent(0).send();
        // The cinema row's click starts MovieItemListActivity, which is built here from that
        // intent.
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        MovieItemListActivity activity = Robolectric.buildActivity(MovieItemListActivity.class, intent).setup().get();
        ListView list = activity.getListView();
        // Show times arrive later, so the main looper is idled every 10 ms for up to 500 rounds,
        // about five seconds, until the adapter exists and has rows.
        for (int i = 0; i < 500 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int row = 0;
        // Rows whose view type is not 0 are skipped, and the first type-0 row is the one clicked.
        while (list.getAdapter().getItemViewType(row) != 0) {
            row++;
        }
        start = host.responses.size();
        shadowOf(list).performItemClick(row);
        // A click on a show time yields the show bubble as a bare RemoteViews payload, not as an
        // Utterance.
        RemoteViews views = (RemoteViews) host.await(start, 1).get(0).getPayload();
        View bubble = show(views);
        assertEquals("Звёздный путь", text(bubble, R.id.movie_title));
        assertEquals("Аврора", text(bubble, R.id.cinema_name));
        assertNotNull(((ImageView) bubble.findViewById(R.id.movie_poster)).getDrawable());
        assertNotNull(((ImageView) bubble.findViewById(R.id.map_image)).getDrawable());

        start = host.responses.size();
        bubble.findViewById(R.id.create_reminder).performClick();
        Response reminder = host.await(start, 1).get(0);
        // The reminder response must come from RemindersAgent's component, which this host
        // registers alongside CinemaAgent.
        assertEquals(new ComponentName(host.app, RemindersAgent.class), reminder.getComponent());
    }

    @Test
    public void aFilmOrCinemaByNameTopFilmsAndCinemasNearElsePlaces() throws Exception {
        StandIns.start();
        CoreHost host = new CoreHost(CinemaAgent.class);
        // "где идет метро" names a film, so the answer lists the cinemas showing it.
        Utterance film = (Utterance) host.say("где идет метро", 1).get(0).getPayload();
        RemoteListAdapter adapter = StandIns.bindList(host, CinemaAgent.class, (RemoteListView) film.getValue());
        assertEquals("Аврора", text(show(adapter.getLoadingView(0)), R.id.cinema_name));

        Utterance top = (Utterance) host.say("лучшие фильмы", 1).get(0).getPayload();
        assertTrue(top.getText().toString().contains("Легенда"));
        // Three films by rating, with a divider between each two.
        ViewGroup topList = show((RemoteViews) top.getValue()).findViewById(android.R.id.list);
        // Three films and two dividers give five children, with the films at 0, 2 and 4.
        assertEquals(5, topList.getChildCount());
        assertEquals("Легенда", text(topList.getChildAt(0), R.id.name));

        // A film's card is spoken as its name and synopsis, by its name alone when it has none.
        assertEquals("Метро. Поезд застревает в тоннеле.",
                ((Utterance) host.say("расскажи о фильме метро", 1).get(0).getPayload()).getText().toString());
        assertEquals("Легенда", ((Utterance) host.say("расскажи о фильме легенда", 1).get(0).getPayload()).getText().toString());

        Utterance cinemas = (Utterance) host.say("кинотеатры рядом", 1).get(0).getPayload();
        adapter = StandIns.bindList(host, CinemaAgent.class, (RemoteListView) cinemas.getValue());
        // At the location used so far one cinema is near, and it is checked by its address.
        assertEquals(1, adapter.getItemCount());
        assertEquals("Невский пр., 60", text(show(adapter.getLoadingView(0)), R.id.cinema_address));

        // A cinema by phrase gives its films with their shows.
        Utterance cinema = (Utterance) host.say("что идет в авроре", 1).get(0).getPayload();
        adapter = StandIns.bindList(host, CinemaAgent.class, (RemoteListView) cinema.getValue());
        // Аврора shows two films, and row 1 is Метро.
        assertEquals(2, adapter.getItemCount());
        assertEquals("Метро", text(show(adapter.getLoadingView(1)), R.id.movie_title));

        // In Kazan the data API knows no cinema: Places gives the cinemas near.
        Location kazan = new Location("gps");
        kazan.setLatitude(55.7887);
        kazan.setLongitude(49.1221);
        kazan.setAccuracy(10);
        kazan.setTime(System.currentTimeMillis() + 1000);
        // After the location moves to Kazan, the next "кинотеатры рядом" answer is made of Places
        // rows, read by place_name instead of cinema fields.
        LocationHelper.getInstance(host.app).updateLocation(kazan);
        cinemas = (Utterance) host.say("кинотеатры рядом", 1).get(0).getPayload();
        adapter = StandIns.bindList(host, CinemaAgent.class, (RemoteListView) cinemas.getValue());
        assertEquals("Синема 5", text(show(adapter.getLoadingView(0)), R.id.place_name));
    }
}
