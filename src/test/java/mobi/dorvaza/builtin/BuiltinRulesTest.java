/*
 * Checks rules of the builtin agents. Their JSON parsers keep what is given and drop or blank what
 * is missing, Tomesto orders and Places come back whole from a Parcel, and cinema search windows
 * begin no earlier than now and end by what was said. A nearby search also falls back when typed
 * results are few; that test runs against the servers that StandIns.start points the settings at.
 */
package mobi.dorvaza.builtin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

import mobi.dorvaza.builtin.cinema.CinemaUtils;
import mobi.dorvaza.builtin.cinema.Movie;
import mobi.dorvaza.builtin.news.News;
import mobi.dorvaza.builtin.places.Place;
import mobi.dorvaza.builtin.places.PlaceSearch;
import mobi.dorvaza.builtin.sports.Player;
import mobi.dorvaza.builtin.tomesto.Tomesto;
import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.Time;

/** The rules the part 2 agents rest on: their parsers, parcels, cinema windows and the Places retry. */
@RunWith(RobolectricTestRunner.class)
public class BuiltinRulesTest {

    @Test
    public void parsersTakeTheServicesJsonAndLeaveMissingOptionalFieldsOut() throws Exception {
        News news = News.parseList(new JSONArray(
                "[{\"name\":\"Спорт\",\"items\":[{\"title\":\"Матч\",\"url\":\"http://a/1\"}]}]")).get(0);
        assertEquals("Спорт", news.name);
        assertEquals("http://a/1", news.items.get(0).url);

        // A film that fails to parse is dropped, the others stay; a missing synopsis is null.
        ArrayList<Movie> movies = Movie.parseMovies(new JSONArray("[{\"id\":\"m1\",\"name\":\"Метро\",\"rating\":6.5,"
                + "\"country\":\"Россия\",\"year\":2013,\"synopsis\":null,\"firstItemDateTime\":1}, {\"id\":\"m2\"}]"));
        // m2 has only an id, so it is the film dropped.
        assertEquals(1, movies.size());
        assertNull(movies.get(0).synopsis);

        // A player without a birth date has no age rather than one counted from 1970.
        Player player = Player.parse(new JSONObject("{\"id\":\"p2\",\"name\":\"Игорь\",\"citizenship\":\"Россия\","
                + "\"sport\":\"FOOTBALL\",\"height\":186,\"weight\":78,\"character\":\"вратарь\","
                + "\"teams\":[{\"number\":\"35\",\"team\":{\"id\":\"t2\",\"sport\":\"FOOTBALL\",\"name\":\"Спартак\"}}]}"));
        assertNull(player.birthDate);
        // With no birth date the age text is the placeholder "--".
        assertEquals("--", player.getAgeText(RuntimeEnvironment.getApplication()));
        // The number comes from the player's first team entry, as a string.
        assertEquals("35", player.number);

        Tomesto tomesto = Tomesto.parse(new JSONObject("{\"id\":\"v1\",\"name\":\"Токио\",\"vendorName\":\"tomesto\","
                + "\"vendorId\":\"101\",\"type\":\"restaurant\",\"lat\":59.93,\"lng\":30.32}"));
        assertEquals("101", tomesto.vendor.vendorId);
        // googleId is absent from the JSON and reads as an empty string, not null.
        assertEquals("", tomesto.vendor.googleId);
    }

    @Test
    public void orderAndPlaceComeBackWholeFromAParcel() {
        Tomesto tomesto = new Tomesto("v1", "Токио",
                new Place.VendorDetails("tomesto", "101", "gp1", "Невский пр., 10", "restaurant", 59.93, 30.32));
        Tomesto.Order order = new Tomesto.Order(tomesto, "Анна", 3, new Date(12, 5, 2030), new Time(20, 30, 0), "+7911");
        // Round-trips through a Parcel; the nested Tomesto, date and time must all survive.
        Tomesto.Order copy = reparcel(order, Tomesto.Order.CREATOR);
        assertEquals("Анна", copy.guestName);
        assertEquals(3, copy.persons);
        assertEquals("101", copy.tomesto.vendor.vendorId);
        assertEquals(order.date, copy.date);
        // Time(20, 30, 0) prints without seconds.
        assertEquals("20:30", copy.time.toString());

        Place place = tomesto.toEntryJson();
        // Added before parceling so the list itself is checked to survive.
        place.types.add("restaurant");
        Place placeCopy = reparcel(place, Place.CREATOR);
        assertEquals("Токио", placeCopy.name);
        // groupId comes from the third VendorDetails argument, "gp1".
        assertEquals("gp1", placeCopy.groupId);
        assertEquals("restaurant", placeCopy.types.get(0));
        assertEquals("tomesto", placeCopy.vendorDetails.vendorName);
    }

    @Test
    public void cinemaWindowsStartNoEarlierThanNowAndSpanByWhatWasSaid() {
        // A day already past starts the window now, as when none is said.
        long start = CinemaUtils.resolveStartTime(null, null);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        long pastStart = CinemaUtils.resolveStartTime(new Date(yesterday), null);
        // Yesterday's start lands within five minutes (5 * 60000 ms) after the start taken with no
        // date.
        assertTrue(pastStart >= start && pastStart < start + 5 * 60000);
        // With no date or time the window spans 12 hours, 43,200,000 ms.
        assertEquals(12 * 3600000L, CinemaUtils.resolveEndTime(start, null, null) - start);
        // A time of 20:00 gives a 5-hour window from the same start.
        assertEquals(5 * 3600000L, CinemaUtils.resolveEndTime(start, null, new Time(20, 0, 0)) - start);

        // A date alone gives that day up to 23:59.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        Date date = new Date(tomorrow);
        long dayStart = CinemaUtils.resolveStartTime(date, null);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(CinemaUtils.resolveEndTime(dayStart, date, null));
        assertEquals(23, end.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, end.get(Calendar.MINUTE));
    }

    @Test
    public void nearbySearchWithFewTypedResultsTakesTheLargerUntypedOne() throws Exception {
        // Points the settings and the device location at the local servers before the search.
        StandIns.start();
        ArrayList<Place> places = PlaceSearch.searchPlacesWithFallback(null, "pharmacy", 59.9343, 30.33, 25000,
                "distance", "ru");
        // Five results: the untyped set, larger than the typed one, is taken.
        assertEquals(5, places.size());
        assertEquals("Аптека на Невском", places.get(0).name);
    }

    /**
     * Writes and rewinds the parcel, then reads with the given creator, as a binder call would.
     */
    private static <T extends Parcelable> T reparcel(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }
}
