/*
 * Fills movie rows for a RemoteViews-based list and supplies each row's click request. A row shows
 * the title and rating and, when the movie has at least one showtime, that first showtime's cinema
 * and time. Tapping the poster opens the URI from getKinopoiskUri. Clicking the row sends the base
 * URI plus the movie id to CinemaAgent as cmd_cinema_movie.
 */
package mobi.dorvaza.builtin.cinema;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import mobi.dorvaza.base.PendingRequest;
import mobi.zenraria.game.android.ru.R;

public class MovieListAdapter extends BaseMovieListAdapter {

  private Context context;
  private Uri baseUri;

  public MovieListAdapter(Context context, Uri baseUri, ArrayList<Movie> movies) {
    super(context, R.layout.itm_movie, baseUri, movies);
    this.context = context;
    this.baseUri = baseUri;
  }

  @Override
  protected void fillItemView(RemoteViews views, int position) {
    final Movie movie = getMovie(position);

    Intent intent = new Intent(Intent.ACTION_VIEW, movie.getKinopoiskUri());
    views.setOnClickPendingIntent(R.id.movie_poster,
        PendingIntent.getActivity(context, 0, intent, 0));

    int rating = (int) (movie.rating * 1000);
    String ratingAsString = String.format("%1.2f", movie.rating);

    views.setTextViewText(R.id.movie_title, movie.name);
    views.setInt(R.id.movie_rating_stars, "setImageLevel", rating);
    views.setTextViewText(R.id.movie_rating_text, ratingAsString);

    // The first entry of items is taken as the next showtime. A null or empty list hides both
    // next-cinema views, and formatTime then returns null.
    MovieItem nextItem = movie.items != null && movie.items.size() > 0 ? movie.items.get(0) : null;
    String nextCinemaName = nextItem != null ? String.format("%s,", nextItem.cinema.name) : null;
    CharSequence nextCinemaTime = CinemaUtils.formatTime(nextItem);

    views.setViewVisibility(R.id.movie_next_cinema_name, nextItem != null ? View.VISIBLE : View.GONE);
    views.setTextViewText(R.id.movie_next_cinema_name, nextCinemaName);
    views.setViewVisibility(R.id.movie_next_cinema_time, nextItem != null ? View.VISIBLE : View.GONE);
    views.setTextViewText(R.id.movie_next_cinema_time, nextCinemaTime);
  }

  @Override
  public PendingIntent getClickIntent(int index) {
    final Movie movie = getMovie(index);

    // Only mid is added here; any other query parameters come from the base URI given to the
    // constructor.
    Uri commandUri = baseUri.buildUpon()
        .appendQueryParameter("mid", movie.id)
        .build();
    return new PendingRequest(commandUri, CinemaAgent.class, R.id.cmd_cinema_movie, null).toPendingIntent(context);
  }

}
