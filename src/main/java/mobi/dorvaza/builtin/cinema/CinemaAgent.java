/*
 * Answers spoken cinema queries by fetching movies, cinemas and show times through CinemaUtils and
 * replying with bubble views and speech text. onCommand checks for a network connection, and
 * onRequestResponse then sends each command id to one show method. Each show method works out a
 * time window, a search point and a radius, from the parsed request tokens or, when there is no
 * token, from query parameters in the request's data URI. Results that need a scrolling list are
 * put in a Bundle under a key, with the list URI ending in a path segment that createAdapter later
 * uses to pick the adapter. Clickable parts of the bubbles carry PendingRequests back into this
 * agent or into RemindersAgent, with URIs that hold the parameters those commands read.
 */
package mobi.dorvaza.builtin.cinema;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.base.content.SpeechAnnotations;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.ConfigAwareRemoteListAgent;
import mobi.dorvaza.builtin.places.Place;
import mobi.dorvaza.builtin.places.PlaceSearch;
import mobi.dorvaza.builtin.places.PlacesListAdapter;
import mobi.dorvaza.builtin.reminders.RemindersAgent;
import mobi.dorvaza.client.content.RemoteListAdapter;
import mobi.dorvaza.client.content.RemoteListView;
import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.Location;
import mobi.dorvaza.client.model.RemoteModel;
import mobi.dorvaza.client.model.Time;
import mobi.dorvaza.client.resolvers.DateParser;
import mobi.dorvaza.client.resolvers.LocationParser;
import mobi.dorvaza.client.resolvers.RemoteModelParser;
import mobi.dorvaza.client.resolvers.TimeParser;
import mobi.dorvaza.format.DistanceFormatter;
import mobi.zenraria.game.android.ru.R;

import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Cinema agent whose list bubbles get their adapters from createAdapter, keyed on the last path
 * segment of the list URI.
 */
public class CinemaAgent extends ConfigAwareRemoteListAgent {
    private static DefaultHttpClient httpClient = new DefaultHttpClient();

    /**
     * Refuses the command when the connectivity service reports no active network, so the later
     * network lookups never run offline.
     */
    @Override
    protected void onCommand(Request request) {
        final NetworkInfo ni = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active; the user then gets only the
        // network error bubble.
        if (ni == null /* no connection */) {
            request.addResponse(getString(R.string.bubble_error_network));
            return;
        }
        // Passes the request on through the base class's sendResult with no response and command
        // 0.
        sendResult(request, null, 0);
    }

    /**
     * Picks the handler from the request's own command id; the response and command arguments are
     * not used, and an id with no case adds no response at all.
     */
    @Override
    protected void onRequestResponse(Request request, Response response, int command) {
        switch (request.getCommandId()) {
            case R.id.cmd_cinema_movie_item: {
                showMovieItem(request);
                break;
            }
            case R.id.cmd_cinema_movie: {
                showMovie(request);
                break;
            }
            case R.id.cmd_cinema_view_movie: {
                showMovieView(request);
                break;
            }
            case R.id.cmd_cinema_cinemas: {
                showCinemas(request);
                break;
            }
            case R.id.cmd_cinema_movies: {
                showMovies(request);
                break;
            }
            case R.id.cmd_cinema_cinema: {
                showCinema(request);
                break;
            }
            case R.id.cmd_cinema_top: {
                showTopMovies(request);
                break;
            }
        }
    }

    /**
     * Builds one showing's bubble from the data URI. cn, cid, address and ll describe the cinema,
     * and mn and mid describe the movie. rating, when, start and end are numbers, and sid
     * identifies the session for ticket buying.
     */
    private void showMovieItem(Request request) {
        Response response = request.createResponse();
        Uri uri = request.getDataUri();
        String cinemaName = uri.getQueryParameter("cn");
        String cinemaId = uri.getQueryParameter("cid");
        String cinemaAdrs = uri.getQueryParameter("address");
        String cinemaLoc = uri.getQueryParameter("ll");

        String movieName = uri.getQueryParameter("mn");
        String movieId = uri.getQueryParameter("mid");
        double rating = 0;
        // Defaults for when the numeric parameters are missing or malformed: the showing is now,
        // and the window runs from now.
        long selectedDateTime = System.currentTimeMillis();
        long timeRangeStart = System.currentTimeMillis();
        // The default window end is 8,640,000 ms after now.
        long timeRangeEnd = timeRangeStart + 8640000L;
        // All four parses share one try block, so the first one that fails skips the rest. For
        // example, if "when" is missing, rating is kept but selectedDateTime, start and end all
        // keep their defaults. Double.parseDouble(null) throws NullPointerException and
        // Long.parseLong(null) throws NumberFormatException, which is why both are caught.
        try
        {
            rating = Double.parseDouble(uri.getQueryParameter("rating"));
            selectedDateTime = Long.parseLong(uri.getQueryParameter("when"));
            timeRangeStart = Long.parseLong(uri.getQueryParameter("start"));
            timeRangeEnd = Long.parseLong(uri.getQueryParameter("end"));
        }
        catch(NullPointerException ex) {
            Log.d ("Movie", "Empty parameter " + ex.getMessage());
        }
        catch(NumberFormatException ex) {
            Log.d ("Movie", "Empty parameter " + ex.getMessage());
        }
        // Session id for the ticket link; when it is empty, the buy button keeps its layout
        // default.
        String ticketUrl = uri.getQueryParameter("sid");

        // ll must be "latitude,longitude" in decimal form, as written by the movie items URI built
        // below.
        String[] loc = cinemaLoc.split(",");
        double latitude = Double.parseDouble(loc[0]);
        double longitude = Double.parseDouble(loc[1]);

        // Show cinema
        // Show hall plan
        // Create reminder

        long ts = System.currentTimeMillis();
        // The reminder is set two hours before the showing. If that is already past, it falls
        // halfway between now and the showing instead. For example, with the show 90 minutes away,
        // two hours earlier is 30 minutes ago, so remTime becomes now plus 45 minutes.
        long remTime = selectedDateTime - 2 * DateUtils.HOUR_IN_MILLIS;
        if (remTime <= ts) {
            remTime = ts + (selectedDateTime - ts) / 2;
        }

        // The reminder text holds the movie, cinema and address. It and the reminder time go as
        // text and time query parameters on this response's URI.
        String s = getString(R.string.reminder_note_cinema_fmt, movieName, cinemaName, cinemaAdrs);
        Uri remUri = response.getUri().buildUpon()
                .appendQueryParameter("text", s)
                .appendQueryParameter("time", remTime + "")
                .build();
        // Tapping create_reminder sends cmd_reminder to RemindersAgent with that URI.
        PendingRequest pr = new PendingRequest(remUri, RemindersAgent.class, R.id.cmd_reminder, null);


        // Card showing the movie, its rating, the cinema with its coordinates, and the selected
        // date and time.
        RemoteViews rv = CinemaUtils.buildBubbleMovieItem(this, movieName, movieId, rating, cinemaName, latitude, longitude, selectedDateTime);

        // URI for the other showings of this movie at this cinema within the same window. cn,
        // address, ll, mn and rating are appended so that a showing picked from that list can
        // build this same card again.
        Uri movieItemsUri = CinemaUtils.buildMovieItemsUri(this,
                cinemaId,
                movieId,
                timeRangeStart, timeRangeEnd).buildUpon().appendQueryParameter("cn", cinemaName)
                .appendQueryParameter("address", cinemaAdrs)
                .appendQueryParameter("ll", latitude + "," + longitude)
                .appendQueryParameter("mn", movieName)
                .appendQueryParameter("rating", "" + rating)
                .build();

        // Tapping the date and time opens MovieItemListActivity on that URI, with the current data
        // URI passed along as the Origin extra.
        Intent intent = new Intent(Intent.ACTION_MAIN, movieItemsUri, this, MovieItemListActivity.class);
        intent.putExtra("Origin", uri);
        // A request code taken from the current time keeps this PendingIntent from matching an
        // earlier one with an equal intent, since PendingIntent matching ignores extras such as
        // Origin.
        rv.setOnClickPendingIntent(R.id.item_date_time,
                PendingIntent.getActivity(this, (int)System.currentTimeMillis(),
                        intent,
                        0));
        // Request code 0 is used for the reminder's PendingIntent.
        rv.setOnClickPendingIntent(R.id.create_reminder,
                pr.toPendingIntent(this, 0));

        // The ticket button is only set up when a session id is present; it opens the hall plan
        // page for that session in a viewer.
        if (!CinemaUtils.isEmptyValue(ticketUrl)) {
            String tu = "http://m.kassa.rambler.ru/place/hallplan?geoplaceid=2&widgetid=YOUR_WIDGET_ID&sessionid=" + ticketUrl;
            PendingIntent pi = PendingIntent.getActivity(this, 1,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(tu)),
                    0);
            rv.setViewVisibility(R.id.buy_tickets, View.VISIBLE);
            rv.setOnClickPendingIntent(R.id.buy_tickets, pi);
        }

        response.setPayload(rv);
        request.addResponse(response);
    }

    /**
     * Answers a request for the top movies near the user. No movies gives the empty result bubble,
     * one movie gives a detail card, and several give a vertical list.
     */
    private void showTopMovies(Request request) {
        Token reqToken = request.getToken();
        Token locToken = reqToken.find("Location");
        Token timeToken = reqToken.find("Date");

        // Only the date is parsed here; the time of day is not used for top movies.
        Date date = DateParser.getInstance().parse(timeToken);

        // A location is required, and without one the request ends with the location-not-found
        // message.
        Location location = LocationParser.getInstance().parseLocationFromRequest(locToken, request);
        if (location == null) {
            request.addResponse(getString(R.string.location_not_found));
            return;
        }

        // The window starts at the resolved date and lasts three days, unless the date is a range,
        // in which case it ends at the range's second calendar.
        long timeRangeStart = CinemaUtils.resolveStartTime(date, null);
        long timeRangeEnd = timeRangeStart + 3 * DateUtils.DAY_IN_MILLIS;
        if (date != null && date.isRange() == true) {
            timeRangeEnd = date.getCalendars()[1].getTimeInMillis();
        }
        // Enumerate movies
        ArrayList<Movie> movies =
                CinemaUtils.loadTopMovies(this, location, timeRangeStart, timeRangeEnd, 5);
        // The list below is asked for with 5 as its last argument.
        if (movies.isEmpty()) {
            request.addResponse(getString(R.string.bubble_cinema_empty_result));
            return;
        } else if (movies.size() == 1) {
            // Single result: the full detail card, with the poster opening the movie's web page.
            Movie movie = movies.get(0);

            Response response = request.createResponse();
            Intent kino = new Intent(Intent.ACTION_VIEW, movie.getKinopoiskUri());
            RemoteViews rvMov = CinemaUtils.buildMovieDetails(this, movie);
            rvMov.setOnClickPendingIntent(R.id.movie_poster, PendingIntent.getActivity(this, 0, kino, 0));

            // The expander re-asks this agent for cmd_cinema_movie on this movie within 25000 of
            // the user. start is appended twice: Uri.getQueryParameter returns the first value, so
            // showMovie reads the current time as the start. The end is one day after the movie's
            // first showing.
            Uri extendMovieViewUri = response.getUri().buildUpon()
                    .appendQueryParameter("mid", movie.id)
                    .appendQueryParameter("start", System.currentTimeMillis() + "")
                    .appendQueryParameter("start", movie.firstItemDateTime + "")
                    .appendQueryParameter("end", (movie.firstItemDateTime + DateUtils.DAY_IN_MILLIS) + "")
                    .appendQueryParameter("ll", location.toCoordinateString())
                    .appendQueryParameter("r", "25000")
                    .build();

            // showMovie's branch without a token reads mid, start, end, ll and r from this URI.
            PendingRequest intent = new PendingRequest(extendMovieViewUri, CinemaAgent.class, R.id.cmd_cinema_movie, null);


            rvMov.setOnClickPendingIntent(R.id.itm_expander, intent.toPendingIntent(this));

            // The detail card is spoken as the title followed by the synopsis, if the movie has one.
            String speechPart = movie.synopsis == null ? movie.name
                    : new StringBuilder(movie.name).append(". ").append(movie.synopsis).toString();
            response.setPayload(new Utterance(rvMov, speechPart));
            request.addResponse(response);

        } else {

// Display list of movies
            Response response = request.createResponse();

            // The same divider views object is added before every item after the first, so each
            // pair of items is separated in the vertical bubble.
            RemoteViews divider_bubble = new RemoteViews(getPackageName(), R.layout.divider_bubble_horz);

            RemoteViews vtrv = new RemoteViews(getPackageName(), R.layout.bubble_vertical_out);
            for (int i = 0; i < movies.size(); i++) {
                Movie movie = movies.get(i);
                if (i > 0) {
                    vtrv.addView(android.R.id.list, divider_bubble);
                }
                RemoteViews ritem = CinemaUtils.buildMovieItem(this, movie,
                        response.getUri(), location.toCoordinateString());

                vtrv.addView(android.R.id.list, ritem);
            }

            // The speech names the movies in list order, each followed by a comma. The loop stops
            // at five or at the end of the list, whichever comes first.
            StringBuilder sb = new StringBuilder(getString(R.string.speech_select_movie)).append(" ");
            // The test is true once i equals the list size, so a list of three movies speaks three
            // names and then stops.
            for (int i = 0; i < 5; ++i) {
                if (!(movies.size() != i)) {
                    break;
                }
                sb.append(movies.get(i).name).append(", ");
            }
            // When there are more than five movies, a phrase saying there are more is added after
            // the fifth name.
            if (movies.size() > 5) {
                sb.append(getString(R.string.speech_cinema_more_movies));
            }

            response.setPayload(new Utterance(vtrv, sb.toString()));
            request.addResponse(response);
        }
    }

    /**
     * Shows the full detail card for one or more movies. The ids come from the Movie token, or
     * without a token from the mid parameter, as sent by the header tap in showMovie.
     */
    private void showMovieView(Request request) {
        Token reqToken = request.getToken();
        List<String> movieIds;

        if (reqToken != null) {
            Token movieToken = reqToken.find("Movie");
            ArrayList<Movie> movies = (ArrayList<Movie>)
                    RemoteModelParser.getInstance().parse(movieToken);
            movieIds = RemoteModel.extractIds(movies);
        }
        else {
            String movieId = request.getDataUri().getQueryParameter("mid");
            movieIds = Collections.singletonList(movieId);
        }
        // Default window: from now until what resolveEndTime gives with no date or time.
        long timeRangeStart = System.currentTimeMillis();
        long timeRangeEnd = CinemaUtils.resolveEndTime(timeRangeStart, null, null);
        // start and end from the URI replace the defaults. If start parses but end is missing, the
        // parsed start is kept with the default end.
        try
        {
            timeRangeStart = Long.parseLong(request.getDataUri().getQueryParameter("start"));
            timeRangeEnd = Long.parseLong(request.getDataUri().getQueryParameter("end"));
        }
        catch(NullPointerException ex) {
            Log.d ("Movie", "Empty parameter " + ex.getMessage());
        }
        catch(NumberFormatException ex) {
            Log.d ("Movie", "Empty parameter " + ex.getMessage());
        }
        // The device location travels as a cookie. Without it no search point exists, so the
        // expander is hidden rather than wired.
        android.location.Location aloc =
                (android.location.Location)request.getCookie("mobi.dorvaza.cookie.LOCATION");
        Location location = null;
        if (aloc != null) {
            location = new Location(aloc);
        }
        // One response is added per loaded movie, in the order loadMoviesByIds returns them.
        ArrayList<Movie> movies = CinemaUtils.loadMoviesByIds(this, movieIds);
        for (Movie movie : movies) {
            Response response = request.createResponse();
            Intent kino = new Intent(Intent.ACTION_VIEW, movie.getKinopoiskUri());
            RemoteViews rvMov = CinemaUtils.buildMovieDetails(this, movie);
            rvMov.setOnClickPendingIntent(R.id.movie_poster, PendingIntent.getActivity(this, 0, kino, 0));
            // The expander asks cmd_cinema_movie for cinemas showing this movie within 25000 of
            // the cookie location, keeping the same time window.
            if (location != null) {
                Uri extendMovieViewUri = response.getUri().buildUpon()
                        .appendQueryParameter("mid", movie.id)
                        .appendQueryParameter("start", timeRangeStart + "")
                        .appendQueryParameter("end", timeRangeEnd + "")
                        .appendQueryParameter("ll", location.toCoordinateString())
                        .appendQueryParameter("r", "25000")
                        .build();
                PendingRequest intent = new PendingRequest(extendMovieViewUri, CinemaAgent.class,
                        R.id.cmd_cinema_movie, null);
                rvMov.setOnClickPendingIntent(R.id.itm_expander, intent.toPendingIntent(this));
            }
            else {
                rvMov.setViewVisibility(R.id.itm_expander, View.GONE);
            }
            // Spoken as the title, or as the title, a period and the synopsis when there is one.
            String speechPart = movie.synopsis == null ? movie.name
                    : new StringBuilder(movie.name).append(". ").append(movie.synopsis).toString();

            response.setPayload(new Utterance(rvMov, speechPart));
            request.addResponse(response);
        }
    }

    /**
     * Lists, for each requested movie, the cinemas showing it. From tokens it resolves the
     * location, optional named point, date, time and radius; without a token all of these come
     * from the URI written by the expander links above.
     */
    private void showMovie(Request request) {
        Token reqToken = request.getToken();
        long timeRangeStart;
        long timeRangeEnd;
        List<String> movieIds;
        Location location;
        int radius;
        // A token means a spoken request; no token means a tap on a link built in this class.
        if (reqToken != null) {
            Token movieToken = reqToken.find("Movie");
            Token locToken = reqToken.find("Location");
            Token distanceToken = reqToken.find("PlaceDistance");
            Token pointToken = reqToken.find("PlacePoint");
            Token dateToken = reqToken.find("Date");
            Token timeToken = reqToken.find("Time");

            // Without a location the command ends at once with the location-not-found message.
            location = LocationParser.getInstance().parseLocationFromRequest(locToken, request);
            if (location == null) {
                request.addResponse(getString(R.string.location_not_found));
                return;
            }

            // A named point is looked up as the cinema query word followed by the spoken text,
            // within 5000 of the user. The first place found becomes the search center, and no
            // places ends the command with the empty result bubble.
            if (pointToken != null) {
                ArrayList<Place> places =
                        PlaceSearch.searchPlaces(getString(R.string.cinema_query) + " " + pointToken.getSource(),
                                null, location.latitude, location.longitude,
                                5000, getResources().getConfiguration().locale.getLanguage());
                if (places == null || places.isEmpty()) {
                    request.addResponse(getString(R.string.bubble_cinema_empty_result));
                    return;
                } else {
                    Place place = places.get(0);
                    location = new Location(place.latitude,
                            place.longitude);
                }
            }

            // A missing date or time token is passed to the parsers as is.
            Date date = DateParser.getInstance().parse(dateToken);
            Time time = TimeParser.getInstance().parse(timeToken);


            // The window comes from the date and time; the end is derived from the start.
            timeRangeStart = CinemaUtils.resolveStartTime(date, time);
            timeRangeEnd = CinemaUtils.resolveEndTime(timeRangeStart, date, time);
            // Radius is 3000 when the user named a distance or a point, otherwise 25000.
            radius = (distanceToken != null || pointToken != null) ? 3000 : 25000;

            // The Movie token is parsed into the movies it names, and only their ids are kept.
            ArrayList<Movie> movies =
                    (ArrayList<Movie>) RemoteModelParser.getInstance().parse(movieToken);

            movieIds = RemoteModel.extractIds(movies);
        }
        else {
            // The mid parameter holds the movie id. start, end, ll and r are parsed with no
            // fallback, so each must be present and well formed.
            String cinemaId = request.getDataUri().getQueryParameter("mid");
            timeRangeStart = Long.parseLong(request.getDataUri().getQueryParameter("start"));
            timeRangeEnd = Long.parseLong(request.getDataUri().getQueryParameter("end"));
            location = Location.parse(request.getDataUri().getQueryParameter("ll"));
            radius =  Integer.parseInt(request.getDataUri().getQueryParameter("r"));
            movieIds = Collections.singletonList(cinemaId);
        }

        // Enumerate movies
        ArrayList<Movie> movies =
                CinemaUtils.findMovies(this, location, radius, movieIds,
                        null, timeRangeStart, timeRangeEnd, 0);
        // No matches means one empty result bubble; otherwise there is one response per movie.
        if (movies.isEmpty()) {
            request.addResponse(getString(R.string.bubble_cinema_empty_result));
            return;
        } else {

// Display list of movies
            for (Movie movie : movies) {
                // Each movie gets its own list URI ending in "movie", which createAdapter maps to
                // MovieCinemaListAdapter, built from the Bundle's "Movie" entry. The same URI's
                // mid, start and end serve showMovieView when the header is tapped.
                Uri movieItemsUri = request.getBaseUri().buildUpon()
                        .appendPath("movie")
                        .appendQueryParameter("mid", movie.id)
                        .appendQueryParameter("start", timeRangeStart + "")
                        .appendQueryParameter("end", timeRangeEnd + "")
                        .appendQueryParameter("ll", location.toCoordinateString())
                        .appendQueryParameter("r", radius + "")
                        .build();
                // The response is made from that URI, not with request.createResponse, so each
                // movie's list keeps its own address.
                Response response = new Response(movieItemsUri);
                // The location cookie is copied into the Bundle for the list adapter.
                Bundle data = new Bundle();
                data.putParcelable("Movie", movie);
                data.putParcelable("mobi.dorvaza.cookie.LOCATION", request.getCookie("mobi.dorvaza.cookie.LOCATION"));

                RemoteListView l = listView(response.getComponent(), movieItemsUri, data);

                // The header card's poster opens the movie's web page, and the header itself opens
                // the detail view for this movie.
                RemoteViews rvMov = CinemaUtils.buildMovieHeader(this, movie);
                rvMov.setOnClickPendingIntent(R.id.movie_poster, PendingIntent.getActivity(this, 0,
                        new Intent(Intent.ACTION_VIEW, movie.getKinopoiskUri()), 0));

                PendingRequest pendingRequest =
                        new PendingRequest(movieItemsUri, CinemaAgent.class,
                                R.id.cmd_cinema_view_movie, null);
                rvMov.setOnClickPendingIntent(R.id.itm_header,
                        pendingRequest.toPendingIntent(this));

                // The list bubble layout is the main view, and the movie header is set as the
                // secondary view.
                RemoteViews rv = new RemoteViews(getPackageName(), R.layout.bubble_cinema_list);

                l.setViews(rv);
                l.setSecondaryViews(rvMov);

                // Speech text for the movie comes from CinemaUtils.
                String speechPart =  CinemaUtils.buildMovieSpeech(this, movie);
                response.setPayload(new Utterance(l, speechPart));
                request.addResponse(response);
            }
        }
    }

    /**
     * Lists movies playing near the user, or near a named point, in the resolved time window. They
     * come back as one list bubble whose URI ends in "movies", which maps to MovieListAdapter.
     */
    private void showMovies(Request request) {
        Token reqToken = request.getToken();
        Token locToken = reqToken.find("Location");
        Token distanceToken = reqToken.find("PlaceDistance");
        Token pointToken = reqToken.find("PlacePoint");
        Token dateToken = reqToken.find("Date");
        Token timeToken = reqToken.find("Time");

        Date date = DateParser.getInstance().parse(dateToken);
        Time time = TimeParser.getInstance().parse(timeToken);

        // The window is resolved before the location check; the time parsing does not depend on
        // where the user is.
        long timeRangeStart = CinemaUtils.resolveStartTime(date, time);
        long timeRangeEnd = CinemaUtils.resolveEndTime(timeRangeStart, date, time);

        // Radius is 3000 when a distance or point was spoken, otherwise 25000.
        int radius = (distanceToken != null || pointToken != null) ? 3000 : 25000;
        // Without a location the command ends at once with the location-not-found message.
        Location location = LocationParser.getInstance().parseLocationFromRequest(locToken, request);
        if (location == null) {
            request.addResponse(getString(R.string.location_not_found));
            return;
        }
        // The point search uses a radius of 5000, and its first result becomes the center for the
        // movie search.
        if (pointToken != null) {
            ArrayList<Place> places =
                    PlaceSearch.searchPlaces(getString(R.string.cinema_query) + " " + pointToken.getSource(),
                            null, location.latitude, location.longitude,
                            5000, getResources().getConfiguration().locale.getLanguage());
            if (places == null || places.isEmpty()) {
                request.addResponse(getString(R.string.bubble_cinema_empty_result));
                return;
            } else {
                Place place = places.get(0);
                location = new Location(place.latitude,
                        place.longitude);
            }
        }
        // Enumerate movies
        ArrayList<Movie> movies =
                CinemaUtils.findMovies(this, location, radius, null,
                        null, timeRangeStart, timeRangeEnd, 1);
        // No movies ends with the empty result bubble and no list.
        if (movies.isEmpty()) {
            request.addResponse(getString(R.string.bubble_cinema_empty_result));
            return;
        } else {

            Response response = request.createResponse();
            // The whole movie list and the location cookie travel in the Bundle under "Movies" and
            // the cookie key; createAdapter reads them back by the same keys.
            Bundle data = new Bundle();
            data.putParcelableArrayList("Movies", movies);
            data.putParcelable("mobi.dorvaza.cookie.LOCATION", request.getCookie("mobi.dorvaza.cookie.LOCATION"));

            // start, end, ll and r on the list URI describe the search that produced the list.
            Uri dataUri = response.getUri().buildUpon().appendPath("movies")
                    .appendQueryParameter("start", timeRangeStart + "")
                    .appendQueryParameter("end", timeRangeEnd + "")
                    .appendQueryParameter("ll", location.toCoordinateString())
                    .appendQueryParameter("r", radius + "")
                    .build();
            RemoteListView l = listView(response.getComponent(), dataUri, data);

            RemoteViews rv = new RemoteViews(getPackageName(), R.layout.bubble_cinema_list);
            l.setViews(rv);
            // A random opening phrase, then up to five movie names each followed by a comma, then
            // a more-movies phrase when there are over five.
            StringBuilder sb = new StringBuilder(SpeechAnnotations.pickRandomString(getResources(), R.array.speech_cinema_movies))
                    .append(" ");
            for(int i=0; i<5; ++i) {
                if (! (movies.size() != i)) break;
                sb.append(movies.get(i).name).append(", ");
            }
            if (movies.size() > 5) {
                sb.append(getString(R.string.speech_cinema_more_movies));
            }

            response.setPayload(new Utterance(l, sb.toString()));
            request.addResponse(response);
        }
    }

    /**
     * Shows cinemas matched by name in a Cinema token, or the single cinema given by cid when
     * there is no token. One match gives that cinema's movie list, and several give a vertical
     * list to pick from.
     */
    private void showCinema(Request request) {
        Token reqToken = request.getToken();
        long timeRangeStart;
        long timeRangeEnd;
        List<String> cinemaIds;
        // The device location from the cookie is only used for the distance on the cinema header
        // and by the list adapter.
        android.location.Location aloc =
                    (android.location.Location)request.getCookie("mobi.dorvaza.cookie.LOCATION");
        Location location = null;
        // Only this branch sets location; the branch without a token leaves it null when calling
        // findCinemas.
        if (reqToken != null) {
            Token cinemaToken = reqToken.find("Cinema");
            Token dateToken = reqToken.find("Date");
            Token timeToken = reqToken.find("Time");
            Token locToken = reqToken.find("Location");

            Date date = DateParser.getInstance().parse(dateToken);
            Time time = TimeParser.getInstance().parse(timeToken);

            // The window comes from the spoken date and time.
            timeRangeStart = CinemaUtils.resolveStartTime(date, time);
            timeRangeEnd = CinemaUtils.resolveEndTime(timeRangeStart, date, time);

            // The Cinema token is parsed into cinemas, and only their ids are kept for the search.
            ArrayList<Cinema> cinemas =
                    (ArrayList<Cinema>) RemoteModelParser.getInstance().parse(cinemaToken);
            cinemaIds = RemoteModel.extractIds(cinemas);

            location = LocationParser.getInstance().parseLocationFromRequest(locToken, request);
        }  else {
            // cid, start and end come from the URI built for a cinema item. start and end are
            // parsed with no fallback.
            String cinemaId = request.getDataUri().getQueryParameter("cid");
            timeRangeStart = Long.parseLong(request.getDataUri().getQueryParameter("start"));
            timeRangeEnd = Long.parseLong(request.getDataUri().getQueryParameter("end"));
            cinemaIds = Collections.singletonList(cinemaId);
        }

        // Any exception during the search or while building views becomes the service error
        // message.
        try
        {
            ArrayList<Cinema> cinemas =
                    CinemaUtils.findCinemas(this, location, 25000,
                            null, cinemaIds, timeRangeStart, timeRangeEnd, 0);
            if (cinemas.isEmpty()) {
                request.addResponse(getString(R.string.bubble_cinema_empty_result));
                return;
            } else if (cinemas.size() == 1) {
                // One cinema: a list URI ending in "cinema", which createAdapter maps to
                // CinemaMovieListAdapter, built from the Bundle's "Cinema" entry.
                Cinema cin = cinemas.get(0);

                Response response = request.createResponse();
                // start and end travel on the list URI for the adapter.
                Uri cinemaUri = response.getUri().buildUpon()
                        .appendPath("cinema")
                        .appendQueryParameter("start", timeRangeStart + "")
                        .appendQueryParameter("end", timeRangeEnd + "")
                        .build();

                Bundle data = new Bundle();
                data.putParcelable("Cinema", cin);
                data.putParcelable("mobi.dorvaza.cookie.LOCATION", aloc);

                RemoteListView l =
                        listView(response.getComponent(), cinemaUri, data);
                RemoteViews rvCinema = CinemaUtils.buildCinemaHeader(this, cin, aloc);

                // Tapping the header opens a place request for the cinema, built from its Place
                // form.
                rvCinema.setOnClickPendingIntent(R.id.itm_header,
                       PlaceSearch.placeRequest(response.getUri(), cin.toPlace()).toPendingIntent(this));

                RemoteViews rv = new RemoteViews(getPackageName(), R.layout.bubble_cinema_list);
                l.setViews(rv);
                // The acknowledge footer stays visible only when the cinema's city equals one of
                // the two city names listed; every other city hides it.
                Log.d ("City", "cinema city = " + cin.city);
                if (!(cin.city.equals("Москва") ||
                        cin.city.equals("Санкт-Петербург"))) {
                    rv.setViewVisibility(R.id.acknowledge_footer, View.GONE);
                }
                l.setSecondaryViews(rvCinema);

                String speechPart =  CinemaUtils.buildCinemaSpeech(this, cin);
                response.setPayload(new Utterance(l, speechPart));
                request.addResponse(response);
            } else {
                // Several cinemas: the speech joins their names with commas after the
                // select-cinema prompt, and each item is separated by the divider.
                StringBuilder sb = new StringBuilder(getString(R.string.speech_select_cinema));
                Response response = request.createResponse();
                RemoteViews divider_bubble = new RemoteViews(getPackageName(), R.layout.divider_bubble_horz);

                RemoteViews vtrv = new RemoteViews(getPackageName(), R.layout.bubble_vertical_out);
                for (int i = 0; i < cinemas.size(); i++) {
                    Cinema cinema = cinemas.get(i);
                    if (i > 0) {
                        vtrv.addView(android.R.id.list, divider_bubble);
                        sb.append(",");
                    }
                    sb.append(cinema.name);
                    // Each cinema item carries the response URI and the window, so that picking it
                    // can lead back to a single cinema view.
                    RemoteViews ritem = CinemaUtils.buildCinemaItem(this, cinema, response.getUri(), timeRangeStart, timeRangeEnd);

                    vtrv.addView(android.R.id.list, ritem);
                }

                response.setPayload(new Utterance(vtrv, sb.toString()));
                request.addResponse(response);
            }
        } catch (Exception e) {
            // Shows a service error instead of an empty or partial bubble.
            e.printStackTrace();
            request.addResponse(getString(R.string.error_service));
        }
    }

    /**
     * Finds cinemas near the user or near a named point. When none are found it falls back to a
     * plain place search for movie theaters, shown as a place list.
     */
    private void showCinemas(Request request) {
        Token reqToken = request.getToken();
        Token locationToken = reqToken.find("Location");
        Token distanceToken = reqToken.find("PlaceDistance");
        Token pointToken = reqToken.find("PlacePoint");
        // A spoken place name is treated like a point when there is no PlacePoint token.
        if (pointToken == null) {
            pointToken = reqToken.find("PlaceName");
        }
        Token dateToken = reqToken.find("Date");
        Token timeToken = reqToken.find("Time");

        Date date = DateParser.getInstance().parse(dateToken);
        Time time = TimeParser.getInstance().parse(timeToken);

        long timeRangeStart = CinemaUtils.resolveStartTime(date, time);
        long timeRangeEnd = CinemaUtils.resolveEndTime(timeRangeStart, date, time);

        // Radius is 3000 when a distance or point was given, otherwise 25000.
        int radius = (distanceToken != null || pointToken != null) ? 3000 : 25000;
        // The cookie location is used later for speech distances and the list adapters.
        android.location.Location aloc =
                    (android.location.Location)request.getCookie("mobi.dorvaza.cookie.LOCATION");

        // Enumerate cinemas
        Location location = LocationParser.getInstance().parseLocationFromRequest(locationToken, request);
        if (location == null) {
            request.addResponse(getString(R.string.location_not_found));
            return;
        }
        ArrayList<Place> places = null;
        // The point search here uses a radius of 25000. A null result is reported as a service
        // error and an empty one as places not found, so after this block places is either null or
        // not empty.
        if (pointToken != null) {
            places =
                    PlaceSearch.searchPlaces(getString(R.string.cinema_query) + " " + pointToken.getSource(),
                            null, location.latitude, location.longitude,
                            25000, getResources().getConfiguration().locale.getLanguage());
            if (places == null) {
                request.addResponse(getString(R.string.error_service));
                return;
            }
            if (places.isEmpty()) {
                request.addResponse(getString(R.string.bubble_places_not_found));
                return;
            }
            Place place = places.get(0);

            // The first place found becomes the center for the cinema search.
            location = new Location(place.latitude,
                                place.longitude);
        }

        Calendar cal = GregorianCalendar.getInstance();
        cal.add(Calendar.DATE, 1);

        try
        {
            // The search uses the chosen center and radius, with 1 as the last argument.
            ArrayList<Cinema> cinemas =
                    CinemaUtils.findCinemas(this, location, radius, null,
                            null, timeRangeStart, timeRangeEnd, 1);

            Response response = request.createResponse();
            Uri base = response.getUri();
            Bundle data = new Bundle();

            // Both list kinds share the location cookie entry.
            data.putParcelable("mobi.dorvaza.cookie.LOCATION", aloc);
            RemoteViews rv;
            Uri cinemasUri;
            // No cinemas: the place list from the point search is reused when there is one.
            if (cinemas.isEmpty()) {
                // When no point was given, no place search has run yet, so one is made for movie
                // theaters within 25000, using searchPlacesWithFallback with distance ordering.
                if (places == null || places.isEmpty()) {
                    String query = getString(R.string.cinema_query);
                    String locale = getResources().getConfiguration().locale.getLanguage();
                    if (pointToken != null) {
                        places = PlaceSearch.searchPlaces(query + " " + pointToken.getSource(),
                                "movie_theater",
                                location.latitude,
                                location.longitude,
                                25000,
                                locale);
                    }
                    else {
                        places = PlaceSearch.searchPlacesWithFallback(query, "movie_theater", location.latitude, location.longitude,
                                25000, "distance", locale);
                    }
                }
                // A path ending in "places" and the "PLACES" key make createAdapter build a
                // PlacesListAdapter.
                cinemasUri = base.buildUpon().appendPath("places").build();
                data.putParcelableArrayList("PLACES", places);
                rv = new RemoteViews(getPackageName(), R.layout.bubble_place_list);
            } else {
                // Paint them
                cinemasUri = base.buildUpon().appendPath("cinemas")
                                .appendQueryParameter("start", timeRangeStart + "")
                                .appendQueryParameter("end", timeRangeEnd + "")
                                .appendQueryParameter("ll", location.toCoordinateString())
                                .appendQueryParameter("r", radius + "")
                                .build();


                // A path ending in "cinemas" and the "Cinemas" key make createAdapter build a
                // CinemaListAdapter.
                data.putParcelableArrayList("Cinemas", cinemas);
                rv = new RemoteViews(getPackageName(), R.layout.bubble_cinema_list);
                Log.d ("City", "cinema city = " + cinemas.get(0).city);
                // The acknowledge footer stays visible only when the first cinema's city equals
                // one of the two listed names.
                if (!(cinemas.get(0).city.equals("Москва") ||
                        cinemas.get(0).city.equals("Санкт-Петербург"))) {
                    rv.setViewVisibility(R.id.acknowledge_footer, View.GONE);
                }
            }
            // The list view is bound to the URI and Bundle chosen above, and takes the layout
            // picked for the result kind.
            RemoteListView resultView =
                        listView(response.getComponent(), cinemasUri, data);
            resultView.setViews(rv);
            String speechPart;
            // For places, the speech describes them relative to the cookie location. For cinemas,
            // it names only the first one with its address and its distance from the cookie
            // location.
            if (cinemas.isEmpty()) {
                speechPart = PlaceSearch.describeNearbyPlaces(this, places, aloc);
            } else {
                Cinema cinema = cinemas.get(0);
                CharSequence distance = DistanceFormatter.formatDistanceFrom(this, aloc, cinema.latitude, cinema.longitude);
                speechPart = new StringBuilder(SpeechAnnotations.pickRandomString(getResources(), R.array.speech_cinema_cinemas))
                        .append(" ")
                        .append(getString(R.string.speech_cinema_cinemas_address, cinema.name, cinema.address, distance))
                        .toString();
            }
            response.setPayload(new Utterance(resultView, speechPart));
            request.addResponse(response);
        } catch (Exception e) {
            e.printStackTrace();
            request.addResponse(getString(R.string.error_service));
        }
    }

    /**
     * Rebuilds the adapter for a list bubble from the URI and Bundle given to listView by the show
     * methods. The path segment and Bundle keys must match what they wrote.
     */
    @Override
    protected RemoteListAdapter createAdapter(Uri uri, Bundle data) {
        RemoteListAdapter adapter = null;
        android.location.Location aloc = (android.location.Location) data.getParcelable("mobi.dorvaza.cookie.LOCATION");

        // Only the last path segment counts; query parameters are left for the adapters to read.
        String path = uri.getLastPathSegment();

        // Each case reads the Bundle key written for that path: "PLACES", "Cinemas", "Cinema",
        // "Movies" or "Movie".
        if ("places".equals(path)) {
            ArrayList<Place> places = data.getParcelableArrayList("PLACES");
            adapter = new PlacesListAdapter(this,
                    uri,
                    places,
                    aloc);
        } else if ("cinemas".equals(path)) {
            ArrayList<Cinema> cinemas = data.getParcelableArrayList("Cinemas");
            adapter = new CinemaListAdapter(this,
                 aloc,
                    uri, cinemas);
        } else if ("cinema".equals(path)) {
            Cinema cinema = data.getParcelable("Cinema");
            adapter = new CinemaMovieListAdapter(this, uri, cinema);
        } else if ("movies".equals(path)) {
            ArrayList<Movie> movies = data.getParcelableArrayList("Movies");
            adapter = new MovieListAdapter(this, uri, movies);
        } else if ("movie".equals(path)) {
            Movie movie = data.getParcelable("Movie");
            adapter = new MovieCinemaListAdapter(this, uri, movie);
        } else {
            // Any other path segment throws UnsupportedOperationException, so a new list kind
            // needs a case here.
            throw new UnsupportedOperationException();
        }
        return adapter;
    }
}
