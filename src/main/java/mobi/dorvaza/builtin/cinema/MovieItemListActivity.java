/*
 * Screen listing a film's showings. It is launched either with ACTION_MAIN and a URI carrying the
 * cinema id, film id and start time, or with ACTION_VIEW and a ready request URI. It starts
 * MovieItemLoadTask with the request URI. Picking a showing builds a ticket request on the Origin
 * URI, sends it to CinemaAgent, then closes with RESULT_OK. The Cinema and Movie extras are
 * optional; when they are absent, the same details come from query parameters of the launch URI.
 */
package mobi.dorvaza.builtin.cinema;

import android.app.ListActivity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import mobi.dorvaza.base.PendingRequest;
import mobi.zenraria.game.android.ru.R;

public class MovieItemListActivity
		extends ListActivity
		implements AdapterView.OnItemClickListener {

	/**
	 * Not set in onCreate, but onItemClick and openBuyTickets read it, so it must be assigned
	 * before the first click.
	 */
	MovieItemAdapter adapter;
	private Uri data;
	private Cinema cinema;
	private Movie movie;
	private Uri origin;
	/**
	 * Set only on the ACTION_MAIN path. With ACTION_VIEW they stay 0 and are sent as 0.
	 */
	private long startTime;
	private long endTime;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_movie_item_list);
		Intent intent = getIntent();
		String action = intent.getAction();
		data = intent.getData();
		origin = intent.getParcelableExtra("Origin");
		Uri requestUri;
		// The intent must carry an action. Any action other than these two throws
		// UnsupportedOperationException.
		if (action.equals(Intent.ACTION_MAIN)){
			String cid = data.getQueryParameter("cid");
			String mid = data.getQueryParameter("mid");
			long start = Long.parseLong(data.getQueryParameter("start"));
			// three weeks after the start
			long end = start + 1814400000L;
			this.startTime = start;
			this.endTime = end;
			requestUri = CinemaUtils.buildMovieItemsUri(this, cid, mid, start, end);
		} else if (action.equals(Intent.ACTION_VIEW)){
			requestUri = data;
		} else {
			throw new UnsupportedOperationException(String.format("Don't know how to handle action %s", action));
		}
		cinema = intent.getParcelableExtra(Cinema.class.getSimpleName());
		movie = intent.getParcelableExtra(Movie.class.getSimpleName());

		getListView().setEmptyView(findViewById(android.R.id.empty));
		getListView().setOnItemClickListener(this);
		new MovieItemLoadTask(this).execute(requestUri);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		// Only rows of view type 0 are showings that lead to a ticket request; other types are
		// ignored.
		switch (adapter.getItemViewType(position)){
		case 0:
			openBuyTickets(parent, view, position, id);
			break;
		default:
			break;
		}
	}

	private void openBuyTickets(AdapterView<?> parent, View view, int position, long id){
		MovieItem item = (MovieItem) adapter.items.get(position);
		String sid = item.sessionId;
		String cn = cinema != null ? cinema.name : data.getQueryParameter("cn");
		String address = cinema != null ? cinema.address : data.getQueryParameter("address");
		String lat = cinema != null ? cinema.latitude + "" : data.getQueryParameter("lat");
		String lng = cinema != null ? cinema.longitude + "" : data.getQueryParameter("lng");
		String cid = cinema != null ? cinema.id + "" : data.getQueryParameter("cid");
		String mid = movie != null ? movie.id + "" : data.getQueryParameter("mid");
		String mn = movie != null ? movie.name + "" : data.getQueryParameter("mn");
		String ratingString = movie != null ? movie.rating + "" : data.getQueryParameter("rating");
		// Prefers coordinates from the Cinema or from the lat and lng parameters, joined as for
		// example 55.75,37.62. Otherwise the ll parameter is used as given.
		String latLng = lat != null && lng != null ? lat + "," + lng : data.getQueryParameter("ll");
		// query(null) drops the Origin URI's own parameters, so only the ones appended below are
		// sent.
		Uri buyUri = origin.buildUpon()
				.query(null)
				.appendQueryParameter("cn", cn)
				.appendQueryParameter("address", address)
				.appendQueryParameter("ll", latLng)
				.appendQueryParameter("cid", cid)
				.appendQueryParameter("mid", mid)
				.appendQueryParameter("mn", mn)
				.appendQueryParameter("start", startTime + "")
				.appendQueryParameter("end", endTime + "")
				.appendQueryParameter("rating", ratingString)
				.appendQueryParameter("when", item.dateTime + "")
				.build();
		if (!CinemaUtils.isEmptyValue(sid)){
			buyUri = buyUri.buildUpon().appendQueryParameter("sid", item.sessionId).build();
		}
		// If the request was cancelled, the failure is only logged, and the screen still reports
		// RESULT_OK and finishes.
		try {
			new PendingRequest(buyUri, CinemaAgent.class, R.id.cmd_cinema_movie_item, null)
					.toPendingIntent(this).send();
		} catch (PendingIntent.CanceledException e){
			e.printStackTrace();
		}
		setResult(RESULT_OK);
		finish();
	}

}
