/*
 * Adapter listing the films shown at one cinema, built from cinema.toEntryJson so that each row is
 * one film with its own showings. Rows show the title, the rating as stars and as text, and the
 * showing times. The poster opens the film's web page, and tapping a row opens
 * MovieItemListActivity for that film at this cinema.
 */
package mobi.dorvaza.builtin.cinema;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import mobi.zenraria.game.android.ru.R;

public class CinemaMovieListAdapter
		extends BaseMovieListAdapter {

	private Context context;
	private Uri uri;
	private Cinema cinema;

	public CinemaMovieListAdapter(Context context, Uri uri, Cinema cinema){
		super(context, R.layout.itm_cinema_movie, uri, cinema.toEntryJson());
		this.context = context;
		this.uri = uri;
		this.cinema = cinema;
	}

	@Override
	protected void fillItemView(RemoteViews views, int position){
		Movie movie = getMovie(position);
		Intent intent = new Intent(Intent.ACTION_VIEW, movie.getKinopoiskUri());
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
		views.setOnClickPendingIntent(R.id.movie_poster, pendingIntent);

		// The star image level is the rating times 1000, so a rating of 7.25 gives level 7250 and
		// the text 7.25.
		int rating = (int) (movie.rating * 1000);
		String text = String.format("%1.2f", movie.rating);
		views.setTextViewText(R.id.movie_title, movie.name);
		views.setInt(R.id.movie_rating_stars, "setImageLevel", rating);
		views.setTextViewText(R.id.movie_rating_text, text);

		boolean hasSession = false;
		// Scans every showing of the cinema, not only this film's, so the buy button shows on all
		// rows or on none.
		for (MovieItem item : cinema.movieItems){
			if (!CinemaUtils.isEmptyValue(item.sessionId)){
				hasSession = true;
				break;
			}
		}
		views.setViewVisibility(R.id.buy_tickets, hasSession ? View.VISIBLE : View.GONE);
		CharSequence charSequence = CinemaUtils.formatTimes(movie.items);
		views.setTextViewText(R.id.movie_items, charSequence);
	}

	@Override
	public PendingIntent getClickIntent(int position){
		Movie movie = getMovie(position);
		String cid = cinema.id;
		String mid = movie.id;
		// The adapter URI must carry numeric start and end query parameters, or parseLong throws.
		long start = Long.parseLong(uri.getQueryParameter("start"));
		long end = Long.parseLong(uri.getQueryParameter("end"));
		Uri dataUri = CinemaUtils.buildMovieItemsUri(context, cid, mid, start, end);
		Intent intent = new Intent(Intent.ACTION_MAIN, dataUri, context, MovieItemListActivity.class);
		intent.putExtra(Cinema.class.getSimpleName(), cinema);
		intent.putExtra(Movie.class.getSimpleName(), movie);
		intent.putExtra("Origin", uri);
		// Using the film's hash as request code keeps the PendingIntents of different rows apart,
		// since their extras alone do not distinguish them.
		return PendingIntent.getActivity(context, movie.hashCode(), intent, 0);
	}

}
