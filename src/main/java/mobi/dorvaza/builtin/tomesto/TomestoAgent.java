/*
 * Runs venue booking conversations. It gathers a place, party size, date and time from the request
 * token or from arguments saved by an earlier turn, finds venues, and ends with a booking form or
 * a booking call. onRequestResponse routes place, search and approve commands to handlePlace,
 * handleSearch and book. handlePlace and handleSearch both lead into sendResults, which shows a
 * list when several venues match and a booking form otherwise. Missing slots are requested through
 * setStatusSeventeen with a modal id, and onModalFail re-asks with an error text. The list stores
 * venues and location in a bundle that createAdapter reads back.
 */
package mobi.dorvaza.builtin.tomesto;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Session;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.builtin.places.Place;
import mobi.dorvaza.client.content.RemoteListAdapter;
import mobi.dorvaza.client.content.RemoteListAgent;
import mobi.dorvaza.client.content.RemoteListView;
import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.Meridiem;
import mobi.dorvaza.client.model.RemoteModel;
import mobi.dorvaza.client.model.ScheduledTime;
import mobi.dorvaza.client.model.Time;
import mobi.dorvaza.client.resolvers.DateParser;
import mobi.dorvaza.client.resolvers.DateTimeParser;
import mobi.dorvaza.client.resolvers.IntegerParser;
import mobi.dorvaza.client.resolvers.LocationParser;
import mobi.dorvaza.client.resolvers.TimeParser;
import mobi.dorvaza.client.resolvers.TokenParser;
import mobi.dorvaza.format.AppLog;
import mobi.zenraria.game.android.ru.R;

public class TomestoAgent extends RemoteListAgent {
    /**
     * These parsers and the search helper are static and shared by every agent instance.
     */
    private static TokenParser<Date> dateParser = DateParser.getInstance();
    private static TokenParser<Time> timeParser = TimeParser.getInstance();
    private static TokenParser<Integer> integerParser = IntegerParser.getInstance();
    private static TomestoJsonParser searcher = new TomestoJsonParser();
    private static LocationParser locationResolver = LocationParser.getInstance();

    /**
     * The handler is null, so results are handled on the thread that sends them. On RESULT_OK the
     * receiver takes session, uri and order from the bundle, rebuilds the booking form and sends
     * it as a new response for that uri. It passes itself again so later edits also return here.
     * Other codes are ignored.
     */
    ResultReceiver resultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int requestCode, Bundle bundle) {
            if (requestCode == Activity.RESULT_OK) {
                Session session = bundle.getParcelable("session");
                final Uri uri = bundle.getParcelable("uri");
                final Tomesto.Order order = bundle.getParcelable("order");

                final RemoteViews view = TomestoHelper.buildBookingViews(TomestoAgent.this, order, session, uri, resultReceiver);

                final Response result = new Response(uri);
                result.setPayload(view);
                session.sendResponse2(result);
            }
        }
    };

    @Override
    protected void onCommand(Request request) {
        // Only cancel has work to do, and every other command is answered with a null result and
        // 0.
        switch (request.getCommandId()) {
            case R.id.cmd_cancel:
                cancelRequest(request);
                break;

            default:
                sendResult(request, null, 0);
                break;
        }
    }

    @Override
    protected void onRequestResponse(Request request, Response response, int status) {
        // Other command ids fall through, and no response is sent for them here.
        switch (request.getCommandId()) {
            case R.id.cmd_tomesto_place:
                handlePlace(request);
                break;

            case R.id.cmd_tomesto_search:
                handleSearch(request);
                break;

            case R.id.cmd_approve:
                book(request);
                break;
        }
    }

    @Override
    protected void dispatchBundle(Bundle result, int requestCode) {
        super.dispatchBundle(result, requestCode);
    }

    @Override
    protected void onModalFail(Request request) {
        // Each known modal is asked again with an error text, and for any other id the response is
        // sent unchanged.
        Response result = request.getResponse();

        switch (request.getCommandId()) {
            case R.xml.mod_builtin_tomesto_date_time:
                result.setPayload(getString(R.string.bubble_builtin_do_not_understand));
                result.setStatusSeventeen(R.xml.mod_builtin_tomesto_date_time);
                break;

            case R.xml.mod_builtin_tomesto_place:
                result.setPayload(getString(R.string.bubble_tomesto_place_not_found));
                result.setStatusSeventeen(R.xml.mod_builtin_tomesto_place);
                break;
        }

        request.sendResponse(result);
    }

    @Override
    protected void onModalCancel(Request request) {
        cancelRequest(request);
    }


    /**
     * Reads the parameters written by Tomesto.Order.appendBookingParams. persons and when are
     * parsed before the try, so a missing or non-numeric value throws out of book instead of
     * reaching the catch.
     */
    private void book(Request request) {
        Uri uri = request.getUri();

        String id = uri.getQueryParameter("where");
        String personCount = uri.getQueryParameter("persons");
        int guestCount = Integer.parseInt(personCount);
        String datetime = uri.getQueryParameter("when");
        long timeInMillis = Long.parseLong(datetime);
        String name = uri.getQueryParameter("who");
        String phone = uri.getQueryParameter("phone");

        try {
            // On success the status text and the order details fill the result bubble, with date
            // and time rebuilt from the millisecond value. For example, guestCount 3 picks the
            // quantity string for 3 from R.plurals.persons.
            String statusText = TomestoHelper.bookTomesto(this, id, guestCount, timeInMillis, name, phone);

            RemoteViews bubble = new RemoteViews(getPackageName(), R.layout.bubble_tomesto_booking_result);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInMillis);

            Date date = new Date(calendar);
            Time time = new Time(calendar);


            bubble.setTextViewText(R.id.booking_text, statusText);
            bubble.setTextViewText(R.id.order_date, date.format2("dd MMMM"));
            bubble.setTextViewText(R.id.order_time, time.toString());
            bubble.setTextViewText(R.id.order_phone, phone);
            bubble.setTextViewText(R.id.order_count, getResources().getQuantityString(R.plurals.persons, guestCount, guestCount));
            bubble.setTextViewText(R.id.order_name, name);

            Response result = request.getResponse();
            result.setPayload(bubble);
            request.sendResponse(result);
        } catch (Exception e) {
            // Any failure while booking or building the bubble is logged and placed on the request
            // payload instead of a sent response.
            AppLog.error("Can't process book request", e);

            // Report the error message, or a generic one if it has none
            if (!TextUtils.isEmpty(e.getMessage())) request.setPayload((Object) e.getMessage());
            else request.setPayload((Object) getString(R.string.error_service));
        }
    }

    /**
     * Removes the four saved slots so the next turn starts over. An UnsupportedOperationException
     * from the bundle is only printed, and the cancel text is set either way.
     */
    private void cancelRequest(Request request) {
        Bundle arguments = request.getArguments();
        try {
            arguments.remove("Place");
            arguments.remove("Number");
            arguments.remove("Date");
            arguments.remove("Time");
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        }
        request.setPayload((Object) getString(R.string.bubble_tomesto_cancel));
    }


    /**
     * Handles the place part of a booking request. Tokens come from the request or from the
     * saved arguments. Without a place the user is asked for one; when a single place is found
     * and no time is given the user is asked for a time. Otherwise the found places, or the
     * place from the request uri, are passed on to {@link #sendResults}.
     *
     * @param request the current request.
     */
    private void handlePlace(Request request) {
        Response response = request.getResponse();
        Bundle args = request.getArguments();

        // Each slot prefers the current token and falls back to the value saved in the request
        // arguments.
        Token token = request.getToken();
        Token placeToken;
        if (token != null && token.contains("Place")) {
            placeToken = token.find("Place");
        } else {
            placeToken = args.getParcelable("Place");
        }

        Token numberToken;
        if (token != null && token.contains("Number")) {
            numberToken = token.find("Number");
        } else {
            numberToken = args.getParcelable("Number");
        }

        Token timeToken;
        if (token != null && token.contains("Time")) {
            timeToken = token.find("Time");
        } else {
            timeToken = args.getParcelable("Time");
        }

        Token dateToken;
        if (token != null && token.contains("Date")) {
            dateToken = token.find("Date");
        } else {
            dateToken = args.getParcelable("Date");
        }


        List<Tomesto> tomestoList;

        if (token != null) {
            // Save arguments so that a follow-up request can complete them
            Bundle destBundle = response.getOrCreateBundle(0);
            destBundle.putParcelable("Place", placeToken);
            destBundle.putParcelable("Number", numberToken);
            destBundle.putParcelable("Date", dateToken);
            destBundle.putParcelable("Time", timeToken);

            if (placeToken == null) {
                response.setPayload(getString(R.string.bubble_tomesto_place));
                response.setStatusSeventeen(R.xml.mod_builtin_tomesto_place);
                request.sendResponse(response);
                return;
            }


            tomestoList = searcher.parseTokenList(placeToken);
            // A single match without a time asks for the time first. Several matches go straight
            // to the list, and sendResults supplies 20:00 if the time is still missing.
            if (tomestoList.size() == 1 && timeToken == null) {
                response.setPayload(getString(R.string.bubble_tomesto_time));
                response.setStatusSeventeen(R.xml.mod_builtin_tomesto_date_time);
                request.sendResponse(response);
                return;
            }
        } else {
            // Without a token the venue comes from the request uri: vendor details and the name
            // parameter are wrapped as one Tomesto with a null id.
            Place.VendorDetails details = Place.VendorDetails.fromUri(request.getUri());
            String name = request.getUri().getQueryParameter("name");
            tomestoList = Collections.singletonList(new Tomesto(null, name, details));
        }

        sendResults(request, response, tomestoList, dateToken, timeToken, numberToken);
    }

    /**
     * Resolves party size, date and time with defaults, then answers with a list or a booking
     * form. The location from the arguments is used only for the list.
     */
    private void sendResults(Request request, Response response, List<Tomesto> tomestoList, Token dateToken, Token timeToken, Token numberToken) {
        Location location = request.getArguments().getParcelable("mobi.dorvaza.cookie.LOCATION");

        Integer numberCount = integerParser.parse(numberToken);
        Date date = dateParser.parse(dateToken);
        Time time = timeParser.parse(timeToken);

        // Party size defaults to 2 when it is missing, zero or above 4, so 3 stays 3 and 6 becomes
        // 2.
        Integer guestCount = (numberCount == null || numberCount == 0 || numberCount > 4) ? 2 : numberCount;

        // The default time is 20:00.
        if (time == null) {
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 20);
            calendar.set(Calendar.MINUTE, 0);
            time = new Time(calendar);
        }

        // Date and time are resolved together with Meridiem.PM passed in, and the resolved values
        // replace both.
        ScheduledTime scheduledTime = DateTimeParser.resolveDateTime(date, time, Meridiem.PM);
        date = scheduledTime.date;
        time = scheduledTime.time;

        // With several venues, a list is shown and number, date and time are saved, but the place
        // is not.
        if (tomestoList.size() > 1) {
            RemoteListView listView = buildListView(new ArrayList<Tomesto>(tomestoList), location, response);
            response.setPayload(listView);

            Bundle destBundle = response.getOrCreateBundle(0);
            destBundle.putParcelable("Number", numberToken);
            destBundle.putParcelable("Date", dateToken);
            destBundle.putParcelable("Time", timeToken);
        } else {
            // With one venue, name and phone come from private preferences and are empty when
            // never stored. The form is bound to resultReceiver so edits come back through it.
            SharedPreferences preferences = getSharedPreferences("tomesto_preferences", MODE_PRIVATE);
            String guestName = preferences.getString("tomesto_name", "");
            String phone = preferences.getString("tomesto_phone", "");

            Tomesto.Order booking = new Tomesto.Order(tomestoList.get(0), guestName, guestCount, date, time, phone);
            RemoteViews result = TomestoHelper.buildBookingViews(this, booking, request.getSession(), response.getUri(), resultReceiver);
            response.setPayload(result);
        }

        request.sendResponse(response);
    }

    /**
     * Searches venues near the Location slot. The token must be non-null because every slot is
     * read from it directly.
     */
    private void handleSearch(Request request) {
        Token token = request.getToken();

        Token numberToken = token.find("Number");
        Token timeToken = token.find("Time");
        Token dateToken = token.find("Date");
        Token placeToken = token.find("PlacePoint");
        Token distanceToken = token.find("Location");
        Token placeDistance = token.find("PlaceDistance");

        mobi.dorvaza.client.model.Location placePoint;
        placePoint = locationResolver.parseLocation(distanceToken);

        if (placePoint == null) {
            request.setPayload((Object) getString(R.string.location_not_found));
            return;
        }

        try {
            String query = placeToken != null ? placeToken.getSource() : null;
            // The radius is 25000 when neither a PlacePoint nor a PlaceDistance slot is present,
            // and 3000 otherwise. The query is the PlacePoint source text, or null.
            int distance = placeToken == null && placeDistance == null ? 25000 : 3000;
            List<Tomesto> tomestoList = TomestoHelper.searchTomestos(this, query, placePoint, distance);

            // An empty result, like a search failure, sets a message payload instead of sending a
            // response.
            if (tomestoList.isEmpty()) {
                request.setPayload((Object) getString(R.string.bubble_places_not_found));
            } else {
                Response response = request.getResponse();
                sendResults(request, response, tomestoList, dateToken, timeToken, numberToken);
            }
        } catch (Exception e) {
            AppLog.error("Can't fetch places", e);
            request.setPayload((Object) getString(R.string.error_service));
        }
    }

    /**
     * The PLACES and location keys must match those read back in createAdapter.
     */
    private RemoteListView buildListView(ArrayList<Tomesto> items, Location location, Response response) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("PLACES", items);
        bundle.putParcelable("mobi.dorvaza.cookie.LOCATION", location);

        RemoteListView listView = listViewFor(response, bundle);
        listView.setViews(new RemoteViews(getPackageName(), R.layout.bubble_tomesto_list));
        return listView;
    }

    @Override
    protected RemoteListAdapter createAdapter(Uri uri, Bundle extras) {
        ArrayList<Tomesto> places = extras.getParcelableArrayList("PLACES");
        Location location = extras.getParcelable("mobi.dorvaza.cookie.LOCATION");
        return new TomestoListAdapter(this, uri, places, location);
    }
}
