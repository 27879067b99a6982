/*
 * Adapter that renders cinemas into RemoteViews rows, each showing name, address, the first listed
 * showing and the distance from a given location. Tapping the distance opens a place search for
 * the cinema. Tapping the row sends a request for that cinema to CinemaAgent, with its id added to
 * the base URI.
 */
package mobi.dorvaza.builtin.cinema;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.builtin.places.PlaceSearch;
import mobi.dorvaza.client.content.RemoteListAgent.BaseRemoteListAdapter;
import mobi.dorvaza.format.DistanceFormatter;
import mobi.zenraria.game.android.ru.R;

public class CinemaListAdapter
		extends BaseRemoteListAdapter {

	private Context context;
	private ArrayList<Cinema> cinemas;
	private Uri baseUri;
	private Location location;

	public CinemaListAdapter(Context context, Location location, Uri uri,
			ArrayList<Cinema> cinemas){
		super(context, R.layout.itm_cinema);
		this.context = context;
		this.location = location;
		this.baseUri = uri;
		this.cinemas = cinemas;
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
		// The first item is the earliest showing when the list came from parseItems, which sorts
		// by time. With no items, the name and time views are hidden.
		MovieItem itemEntryJson = cinema.movieItems.isEmpty() ? null : cinema.movieItems.get(0);
		String name = null;
		if (itemEntryJson != null){
			// Wraps the film name in double quotes, so a name Film is shown as "Film".
			name = String.format("\"%s\"", itemEntryJson.movie.name);
		}
		CharSequence time = CinemaUtils.formatTime(itemEntryJson);
		views.setViewVisibility(
				R.id.cinema_next_movie_name, itemEntryJson != null ? View.VISIBLE : View.GONE);
		views.setTextViewText(R.id.cinema_next_movie_name, name);
		views.setViewVisibility(
				R.id.cinema_next_movie_time, itemEntryJson != null ? View.VISIBLE : View.GONE);
		views.setTextViewText(R.id.cinema_next_movie_time, time);
		views.setTextViewText(R.id.cinema_distance,
				DistanceFormatter.formatDistanceFrom(context, location,
						cinema.latitude, cinema.longitude));

		PendingIntent clickIntent = PlaceSearch.placeRequest(baseUri, cinema.toPlace()).toPendingIntent(context);
		views.setOnClickPendingIntent(R.id.cinema_distance, clickIntent);
		// Shows the session marker view when at least one showing has a session id that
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
		// For example, a base URI ending in ?x=1 and cinema id 42 give a URI ending in
		// ?x=1&cid=42.
		Uri uri = baseUri.buildUpon().appendQueryParameter("cid", cinema.id).build();
		return new PendingRequest(
				uri, CinemaAgent.class, R.id.cmd_cinema_cinema, null).toPendingIntent(context);
	}

}
