/*
 * Adapter listing the cinemas that show one film, built by grouping the film's showings per venue
 * with movie.getCinemas. Each row shows the cinema's name, address, its showing times for the film
 * and the distance from the last known location. The distance opens a place search, and tapping a
 * row opens MovieItemListActivity for this film at that cinema.
 */
package mobi.dorvaza.builtin.cinema;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import mobi.dorvaza.builtin.places.PlaceSearch;
import mobi.dorvaza.client.content.RemoteListAgent.BaseRemoteListAdapter;
import mobi.dorvaza.core.location.LocationHelper;
import mobi.dorvaza.format.DistanceFormatter;
import mobi.zenraria.game.android.ru.R;

public class MovieCinemaListAdapter
		extends BaseRemoteListAdapter {

	private Context context;
	private Uri uri;
	private Location location;
	private ArrayList<Cinema> cinemas;
	private Movie movie;

	public MovieCinemaListAdapter(Context context, Uri uri, Movie movie){
		super(context, R.layout.itm_movie_cinema);
		this.context = context;
		this.uri = uri;
		this.movie = movie;
		// The location is read once here, and every row uses it for the adapter's lifetime.
		location = LocationHelper.getLastLocation(context);
		cinemas = movie.getCinemas();
	}

	@Override
	public int getItemCount(){
		return cinemas.size();
	}

	@Override
	protected void fillHeaderView(RemoteViews views, int position){
		Cinema cinema = cinemas.get(position);
		views.setTextViewText(R.id.cinema_name, cinema.name);
		views.setTextViewText(R.id.cinema_address, cinema.address);
		views.setTextViewText(R.id.movie_items, CinemaUtils.formatTimes(cinema.movieItems));
		PendingIntent pendingIntent = PlaceSearch.placeRequest(uri, cinema.toPlace()).toPendingIntent(context);
		views.setOnClickPendingIntent(R.id.cinema_distance, pendingIntent);
		views.setViewVisibility(R.id.cinema_distance, View.VISIBLE);
		views.setTextViewText(R.id.cinema_distance,
				DistanceFormatter.formatDistanceFrom(context, location,
						cinema.latitude, cinema.longitude));
		// Shows the session marker view when any showing here has a session id that
		// CinemaUtils.isEmptyValue does not treat as empty.
		for (MovieItem item : cinema.movieItems){
			if (!CinemaUtils.isEmptyValue(item.sessionId)){
				views.setViewVisibility(R.id.rambler_connected, View.VISIBLE);
				break;
			}
		}

	}

	@Override
	public PendingIntent getClickIntent(int position){
		Cinema cinema = cinemas.get(position);
		String cid = cinema.id;
		String mid = movie.id;
		// Both start and end must be numeric query parameters of the adapter URI, otherwise
		// parseLong throws.
		long start = Long.parseLong(uri.getQueryParameter("start"));
		long end = Long.parseLong(uri.getQueryParameter("end"));
		Uri dataUri = CinemaUtils.buildMovieItemsUri(context, cid, mid, start, end);
		Intent intent = new Intent(Intent.ACTION_MAIN, dataUri, context, MovieItemListActivity.class);
		intent.putExtra(Movie.class.getSimpleName(), movie);
		intent.putExtra(Cinema.class.getSimpleName(), cinema);
		intent.putExtra("Origin", uri);
		return PendingIntent.getActivity(context, movie.hashCode(), intent, 0);
	}

}
