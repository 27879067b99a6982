/*
 * Builds API request URIs for cinema, movie and showtime searches, fetches and parses their JSON
 * replies, and turns the resulting Cinema, Movie and MovieItem objects into RemoteViews rows,
 * click requests and spoken summaries. Each fetch helper returns an empty list when anything
 * throws, so the view builders always receive a list. Search bounds come from resolveStartTime,
 * whose result is then passed to resolveEndTime. Posters go through PosterCache, which downloads a
 * poster only when its cached file is missing.
 */
package mobi.dorvaza.builtin.cinema;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.content.SpeechAnnotations;
import mobi.dorvaza.builtin.places.MapProvider;
import mobi.dorvaza.builtin.places.Place;
import mobi.dorvaza.builtin.places.PlaceSearch;
import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.Location;
import mobi.dorvaza.client.model.Time;
import mobi.dorvaza.format.ApiRequest;
import mobi.dorvaza.format.DistanceFormatter;
import mobi.zenraria.game.android.ru.R;

public final class CinemaUtils {


  /**
   * findCinemas and findMovies share this builder and differ only in path. The location becomes an
   * "ll" value of the form "lat,lon", for example "55.75,37.61", or null when no location is
   * given. Every other value goes to ApiRequest.buildApiUri as a name/value pair.
   */
  public static Uri buildCinemaSearchUri(Context ctx, String path,
      Location loc, int radius, Collection<String> movies, Collection<String> cinemas,
      Long start, Long end, int maxItems) {
    return ApiRequest.buildApiUri(ctx,
        path,
        "ll", loc != null ? loc.latitude + "," + loc.longitude : null,
        "r", radius,
        "mid", movies,
        "cid", cinemas,
        "start", start,
        "end", end,
        "max", maxItems);
  }

  public static Uri buildMovieItemsUri(Context ctx,
      String cid, String mid, Long start, Long end) {
    return ApiRequest.buildApiUri(ctx,
        "/movies/items",
        "cid", cid,
        "mid", mid,
        "start", start,
        "end", end);
  }


  /**
   * Fetches a JSON array from the URI and parses it into showtimes. Any exception from the fetch
   * or the parse yields an empty list, so callers cannot tell a failure from having no showtimes.
   */
  public static ArrayList<MovieItem> loadMovieItems(Uri uri) {
    try {
      return MovieItem.parseItems(ApiRequest.fetchJsonArray(uri));
    } catch (Exception e) {
      return new ArrayList<MovieItem>();
    }
  }

  public static ArrayList<Cinema> findCinemas(Context ctx, Location loc, int radius,
      Collection<String> movies, Collection<String> cinemas, Long start, Long end, int max) {
    return parseCinemas(buildCinemaSearchUri(ctx, "/cinemas", loc, radius, movies, cinemas, start, end, max));
  }


  /**
   * Failures follow the same rule as loadMovieItems: an error returns an empty list instead of
   * propagating.
   */
  public static ArrayList<Cinema> parseCinemas(Uri searchUri) {
    try {
      return Cinema.parseCinemas(ApiRequest.fetchJsonArray(searchUri));
    } catch (Exception e) {
      return new ArrayList<Cinema>();
    }
  }

  public static ArrayList<Movie> findMovies(Context ctx, Location loc, int radius, Collection<String> movies,
      Collection<String> cinemas, Long start, Long end, int max) {
    Uri uri = CinemaUtils.buildCinemaSearchUri(ctx, "/movies", loc, radius, movies, cinemas, start, end, max);
    return parseMovies(uri);
  }

  public static ArrayList<Movie> loadMoviesByIds(Context ctx, Collection<String> mids) {
    Uri uri = ApiRequest.buildApiUri(ctx, "/entity/movie", "id", mids);
    return parseMovies(uri);
  }

  /**
   * Unlike the other finders, loc must be non-null here, because its coordinate string is read
   * directly.
   */
  public static ArrayList<Movie> loadTopMovies(Context ctx, Location loc, long start, long end, int max) {
    Uri uri = ApiRequest.buildApiUri(ctx, "/movies/top",
        "ll", loc.toCoordinateString(),
        "start", start,
        "end", end,
        "max", max);
    return CinemaUtils.parseMovies(uri);
  }

  /**
   * An exception while fetching or parsing gives an empty list.
   */
  public static ArrayList<Movie> parseMovies(Uri searchUri) {
    try {
      return Movie.parseMovies(ApiRequest.fetchJsonArray(searchUri));
    } catch (Exception e) {
      return new ArrayList<Movie>();
    }
  }


  /**
   * Combines an optional date and an optional time of day into a search start in epoch
   * milliseconds. Without a date, the current moment is the base. A time replaces only the hour
   * and minute, keeping that base's seconds and milliseconds. A result in the past is moved to one
   * minute from now. Example: no date, time 19:30, called at 20:00 gives today at 19:30, which has
   * passed, so the result becomes 20:01.
   */
  public static long resolveStartTime(Date date, Time time) {
    Calendar c = GregorianCalendar.getInstance();
    long startTime;

    if (date != null) {
      startTime = date.toCalendar(true).getTimeInMillis();
    } else {
      startTime = System.currentTimeMillis();
    }

    if (time != null) {
      Calendar t = time.toCalendar();
      c.setTimeInMillis(startTime);
      c.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
      c.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
      startTime = c.getTimeInMillis();
    }

    if (System.currentTimeMillis() > startTime) {
      startTime = System.currentTimeMillis() + DateUtils.MINUTE_IN_MILLIS;
    }

    return startTime;
  }

  /**
   * Derives the search end from startTime, normally the value returned by resolveStartTime. A time
   * of day, with or without a date, gives a five-hour window. A date alone runs to 23:59 on the
   * start's day and keeps the start's seconds. With neither, the window is twelve hours. Example:
   * a start of 14:10 with only a date ends at 23:59 the same day.
   */
  public static long resolveEndTime(long startTime, Date date, Time time) {
    Calendar c = GregorianCalendar.getInstance();
    c.setTimeInMillis(startTime);
    if (date == null && time != null) {
      // the next 5 hours
      c.add(Calendar.HOUR, 5);
    } else if (date != null) {
      if (time != null) {
        // the next 5 hours
        c.add(Calendar.HOUR, 5);
      } else {
        // get date range from the time to 23:59 inclusive
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
      }
    } else {
      // get the time over the next 12 hours
      c.add(Calendar.HOUR, 12);
    }

    return c.getTimeInMillis();
  }

  public static CharSequence formatTime(MovieItem item) {
    // Returns null for a null item, and MovieListAdapter passes a null item when a movie has no
    // showtimes.
    return item != null ? DateFormat.format("k:mm", item.dateTime) : null;
  }

  /**
   * Appends each item's time followed by a space, so two items give text like "18:30 21:00 " with
   * a trailing space. An empty list gives empty text.
   */
  public static CharSequence formatTimes(List<MovieItem> items) {
    SpannableStringBuilder sb = new SpannableStringBuilder();
    for (MovieItem i : items) {
      sb.append(formatTime(i));
      sb.append(" ");
    }
    return sb;
  }

  /**
   * The distance text is computed by DistanceFormatter from the device location here to the
   * cinema's coordinates.
   */
  public static RemoteViews buildCinemaHeader(Context ctx, Cinema cinema, android.location.Location here) {
    final RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.itm_cinema_header);
    views.setTextViewText(R.id.cinema_name, cinema.name);
    views.setTextViewText(R.id.cinema_address, cinema.address);
    views.setTextViewText(R.id.cinema_distance, DistanceFormatter.formatDistanceFrom(ctx, here, cinema.latitude, cinema.longitude));
    return views;
  }


  public static RemoteViews buildMovieHeader(Context ctx, Movie movie) {
    // The rating sets the star drawable's image level at 1000 per point, so 7.5 becomes level
    // 7500. The text shows two decimals, "7.50", using the default locale's decimal separator.
    final int rating = (int) (movie.rating * 1000);
    final String ratingAsString = String.format("%1.2f", movie.rating);
    final String originAndYear = String.format("%s, %d", movie.country, movie.year);

    final RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.itm_movie_header);
    views.setImageViewBitmap(R.id.movie_poster, getPoster(ctx, movie));
    Intent intent = new Intent(Intent.ACTION_VIEW, movie.getKinopoiskUri());
    views.setTextViewText(R.id.movie_title, movie.name);
    views.setInt(R.id.movie_rating_stars, "setImageLevel", rating);
    views.setTextViewText(R.id.movie_rating_text, ratingAsString);
    views.setTextViewText(R.id.movie_origin, originAndYear);
    return views;
  }

  /**
   * Builds the same fields as buildMovieHeader, plus the synopsis. When the first showtime is
   * still in the future, the expander shows the in-theaters-since text with that day and month, in
   * the lighter bubble colour. Otherwise only the normal colour is set, and the expander text
   * stays as the layout provides it.
   */
  public static RemoteViews buildMovieDetails(Context ctx, Movie movie) {
    final RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.bubble_movie_details);
    final int rating = (int) (movie.rating * 1000);
    final String ratingAsString = String.format("%1.2f", movie.rating);
    final String originAndYear = String.format("%s, %d", movie.country, movie.year);

    views.setImageViewBitmap(R.id.movie_poster, getPoster(ctx, movie));
    views.setTextViewText(R.id.movie_title, movie.name);
    views.setInt(R.id.movie_rating_stars, "setImageLevel", rating);
    views.setTextViewText(R.id.movie_rating_text, ratingAsString);
    views.setTextViewText(R.id.movie_origin, originAndYear);
    views.setTextViewText(R.id.movie_synopsis, movie.synopsis);
    if (movie.firstItemDateTime > System.currentTimeMillis()) {
      views.setTextViewText(R.id.itm_expander, ctx.getString(R.string.cinema_in_theaters_since_fmt,
          new Date(movie.firstItemDateTime).format("dd MMMM")));
      views.setTextColor(R.id.itm_expander, ctx.getResources().getColor(R.color.text_bubble_light));
    } else
      views.setTextColor(R.id.itm_expander, ctx.getResources().getColor(R.color.text_bubble));
    return views;
  }

  /**
   * Builds a clickable row for one movie. The click request carries the movie id, start values, an
   * end one day after the first showtime, the caller's location string and a fixed radius of
   * 25000, and it is dispatched as cmd_cinema_view_movie.
   */
  public static RemoteViews buildMovieItem(Context ctx, Movie movie, Uri commandUri, String location) {
    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.itm_cinema_item);
    views.setImageViewBitmap(R.id.poster, getPoster(ctx, movie));
    views.setTextViewText(R.id.name, movie.name);

    commandUri = commandUri.buildUpon()
        .appendQueryParameter("mid", movie.id)
        .appendQueryParameter("start", "" + System.currentTimeMillis())
        .appendQueryParameter("start", "" + movie.firstItemDateTime)
        .appendQueryParameter("end", "" + (movie.firstItemDateTime + DateUtils.DAY_IN_MILLIS))
        .appendQueryParameter("ll", location)
        .appendQueryParameter("r", "25000")
        .build();

    PendingIntent commandUpIntent =
        new PendingRequest(commandUri,
            R.id.cmd_cinema_view_movie, null).toPendingIntent(ctx);

    views.setOnClickPendingIntent(R.id.root, commandUpIntent);
    return views;
  }

  /**
   * Reuses the movie row layout for a cinema by hiding the poster. The click request carries the
   * cinema id and the caller's start and end, dispatched as cmd_cinema_cinema.
   */
  public static RemoteViews buildCinemaItem(Context ctx, Cinema cinema, Uri commandUri, long start, long end) {
    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.itm_cinema_item);
    views.setInt(R.id.poster, "setVisibility", View.GONE);
    views.setTextViewText(R.id.name, cinema.name);

    commandUri = commandUri.buildUpon()
        .appendQueryParameter("cid", cinema.id)
        .appendQueryParameter("start", "" + start)
        .appendQueryParameter("end", "" + end)
        .build();

    PendingIntent commandUpIntent =
        new PendingRequest(commandUri,
            R.id.cmd_cinema_cinema,
            null).toPendingIntent(ctx);

    views.setOnClickPendingIntent(R.id.root, commandUpIntent);
    return views;
  }

  /**
   * Movie item for bubble view
   */
  public static RemoteViews buildBubbleMovieItem(Context ctx, String movieName, String moviePosterId, double movieRating,
      String cinemaName, double cinemaLatitude, double cinemaLongitude, long itemDate) {

    RemoteViews views = new RemoteViews(ctx.getPackageName(), R.layout.bubble_movie_item);

    final int rating = (int) (movieRating * 1000);
    final String ratingAsString = String.format("%1.2f", movieRating);
    // Both strings use the default locale and time zone. The time is on a 24-hour clock, so a show
    // at half past seven in the evening reads 19:30.
    final String itemDateString = new SimpleDateFormat("dd MMM").format(new java.util.Date(itemDate));
    final String itemTimeString = new SimpleDateFormat("HH:mm").format(new java.util.Date(itemDate));


    // The poster is looked up directly by the given poster id rather than through a Movie, and it
    // may be null if the download or decode fails.
    final Bitmap moviePoster = fetchPoster(ctx, moviePosterId);
    final int mapZoom = 16;
    final Place cinemaLocation = new Place(new Location(cinemaLatitude, cinemaLongitude));
    Bitmap mapImage = null;
    // A failed map fetch is only logged. mapImage then stays null, and the map view is left unset
    // with no click action.
    try {
      mapImage = PlaceSearch.fetchMapImage(ctx, cinemaLocation, MapProvider.YANDEX, mapZoom);
    } catch (Exception e) {
      e.printStackTrace();
    }

    views.setImageViewBitmap(R.id.movie_poster, moviePoster);
    views.setTextViewText(R.id.movie_title, movieName);
    views.setInt(R.id.movie_rating_stars, "setImageLevel", rating);
    views.setTextViewText(R.id.movie_rating_text, ratingAsString);

    views.setTextViewText(R.id.cinema_name, cinemaName);
    views.setTextViewText(R.id.item_date, itemDateString);
    views.setTextViewText(R.id.item_time, itemTimeString);

    if (mapImage != null) {
      // Locale.ENGLISH keeps a dot as the decimal separator in the geo URI coordinates, whatever
      // the device locale.
      Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(
          String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&q=%s", cinemaLocation.latitude, cinemaLocation.longitude, mapZoom, cinemaName)
      ));
      // The request code comes from the place's hashCode. The system treats pending intents with
      // different request codes as separate, so they do not replace one another.
      final PendingIntent mapPendingIntent = PendingIntent.getActivity(ctx, cinemaLocation.hashCode(), mapIntent, 0);

      views.setBitmap(R.id.map_image, "setImageBitmap", mapImage);
      views.setOnClickPendingIntent(R.id.map_image, mapPendingIntent);
    }

    return views;
  }


  private static Bitmap getPoster(Context ctx, Movie movie) {
    return fetchPoster(ctx, movie.id);
  }

  /**
   * Turns the id into a path with Movie.buildPosterPath and then into an API URI. PosterCache
   * downloads the file on first use and returns null if the download fails.
   */
  private static Bitmap fetchPoster(Context ctx, String posterId) {
    String key = Movie.buildPosterPath(posterId);
    return new PosterCache(ctx).load(ApiRequest.buildUri(ctx, key));
  }


  /**
   * Speaks the movie's next showtime, taken from the entry returned by toEntryJson. A show less
   * than an hour away is spoken as minutes from now, using integer division, so 45 minutes 30
   * seconds is spoken as 45. Later shows use the formatted clock time. A randomly chosen intro
   * naming the movie comes first, then the time, the cinema name and the normalized address.
   */
  public static String buildMovieSpeech(Context ctx, Movie movie) {
    MovieItem dt = movie.toEntryJson();

    long now = System.currentTimeMillis();
    long time = dt.dateTime - now;
    String showTime;
    if (time == 0)
      showTime = ctx.getString(R.string.speech_cinema_time_started);
    else if (time < DateUtils.HOUR_IN_MILLIS)
      showTime = ctx.getString(R.string.speech_cinema_time_offset, time / DateUtils.MINUTE_IN_MILLIS);
    else
      showTime = ctx.getString(R.string.speech_cinema_time, dt.formatTime());

    Place place = dt.cinema.toPlace();
    StringBuilder sb = new StringBuilder(
        SpeechAnnotations.pickRandomString(ctx.getResources(), R.array.speech_cinema_movie_schedule, movie.name));
    sb.append(". ").append(
        ctx.getString(R.string.speech_cinema_movie_schedule,
            showTime, dt.cinema.name, place.getNormalizedAddress()));

    return sb.toString();
  }

  /**
   * Speaks the first movie listed for the cinema and that movie's showtime, so
   * cinema.toEntryJson() needs to hold at least one movie. Times under an hour are spoken as whole
   * minutes from now, later ones as clock time. Each phrase is picked at random from a string
   * array.
   */
  public static String buildCinemaSpeech(Context ctx, Cinema cinema) {
    Movie movie = cinema.toEntryJson().get(0);
    MovieItem dt = movie.toEntryJson();

    long now = System.currentTimeMillis();
    long time = dt.dateTime - now;
    String showTime;
    if (time < DateUtils.HOUR_IN_MILLIS)
      showTime = ctx.getString(R.string.speech_cinema_time_offset, time / DateUtils.MINUTE_IN_MILLIS);
    else
      showTime = ctx.getString(R.string.speech_cinema_time, dt.formatTime());

    StringBuilder sb = new StringBuilder(SpeechAnnotations.pickRandomString(ctx.getResources(), R.array.speech_cinema_cinema, cinema.name));
    sb.append(" ").append(SpeechAnnotations.pickRandomString(ctx.getResources(), R.array.speech_cinema_movie, showTime, movie.name));

    return sb.toString();
  }

  /**
   * Treats null, the empty string and the literal text "null" as empty. MovieItemAdapter uses this
   * to decide whether the buy-ticket button is shown.
   */
  public static boolean isEmptyValue(String str) {
    if (TextUtils.isEmpty(str) || str.equals("null")) return true;
    return false;
  }

}
