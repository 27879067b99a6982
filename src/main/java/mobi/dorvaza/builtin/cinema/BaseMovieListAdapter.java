/*
 * Base for list adapters that render movies into RemoteViews rows. The subclass fills each row in
 * fillItemView, and fillHeaderView then adds the poster bitmap. The poster is loaded through a
 * PosterCache made per adapter, from a URI that ApiRequest.buildUri builds from the movie's poster
 * path.
 */
package mobi.dorvaza.builtin.cinema;

import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.ArrayList;

import mobi.dorvaza.client.content.RemoteListAgent.BaseRemoteListAdapter;
import mobi.dorvaza.format.ApiRequest;
import mobi.zenraria.game.android.ru.R;

public abstract class BaseMovieListAdapter
		extends BaseRemoteListAdapter {
	
	private final ArrayList<Movie> movies;
	private final Context context;
	private final PosterCache posterLoader;
	
	public BaseMovieListAdapter(
			Context context, int layout, Uri uri, ArrayList<Movie> movies){
		super(context, layout);
		this.context = context;
		this.movies = movies;
		posterLoader = new PosterCache(context);
	}

	@Override
	public boolean isEmpty(){
		return true;
	}


	@Override
	public int getItemCount(){
		return movies.size();
	}
	
	@Override
	protected void fillHeaderView(RemoteViews views, int position){
		fillItemView(views, position);
		Movie movie = movies.get(position);
		Uri posterUri = ApiRequest.buildUri(context, movie.getPosterPath());
		views.setImageViewBitmap(R.id.movie_poster,
				posterLoader.load(posterUri));
	}
	
	/**
	 * Subclasses read rows through this, indexed by row position in the list passed to the
	 * constructor.
	 */
	protected Movie getMovie(int position){
		return movies.get(position);
	}
	
}
