/*
 * Film model that is parsed from server JSON, parcelled between components and regrouped from
 * showings. Its items list holds showings of this film, and getCinemas turns them into one Cinema
 * per venue, the reverse of Cinema.toEntryJson. It also derives a relative poster path and an
 * external film page URI from the id.
 */
package mobi.dorvaza.builtin.cinema;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import mobi.dorvaza.client.model.RemoteModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Movie
		extends RemoteModel {

	public final double rating;
	public final int year;
	public final long firstItemDateTime;
	public final String country;
	public final String synopsis;
	/**
	 * Filled after construction by parseMovie, the Parcel constructor or Cinema.toEntryJson; the
	 * copy constructor leaves it empty.
	 */
	public final ArrayList<MovieItem> items = new ArrayList<MovieItem>();

	public Movie(Parcel in){
		super(in);
		rating = in.readDouble();
		year = in.readInt();
		country = in.readString();
		synopsis = in.readString();
		firstItemDateTime = in.readLong();
		// The order must match writeToParcel: rating, year, country, synopsis, first showing time,
		// then items.
		in.readList(items, getClass().getClassLoader());
	}

	public Movie(String id, String name, double rating, int year, String country,
			String synopsis, long firstItemDateTime){
		super(id, name);
		this.rating = rating;
		this.year = year;
		this.country = country;
		this.synopsis = synopsis;
		this.firstItemDateTime = firstItemDateTime;
	}

	public Movie(Movie movie){
		this(movie.id, movie.name, movie.rating, movie.year, movie.country,
				movie.synopsis, movie.firstItemDateTime);
	}

	@Override
	public int describeContents(){
		return 0;
	}

	/**
	 * Returns the first showing, or null when there are none. After parseItems, the first showing
	 * is the earliest.
	 */
	public MovieItem toEntryJson(){
		return items.isEmpty() ? null : items.get(0);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags){
		super.writeToParcel(dest, flags);
		dest.writeDouble(rating);
		dest.writeInt(year);
		dest.writeString(country);
		dest.writeString(synopsis);
		dest.writeLong(firstItemDateTime);
		dest.writeList(items);
	}

	public String getPosterPath(){
		return buildPosterPath(id);
	}

	public static String buildPosterPath(String id){
		// For id 123 this gives /assets/movie/123.jpg, which BaseMovieListAdapter resolves through
		// ApiRequest.buildUri.
		return "/assets/movie/" + id + ".jpg";
	}

	public Uri getKinopoiskUri(){
		return Uri.parse("http://www.kinopoisk.ru/film/" + id);
	}

	/**
	 * Groups the showings by venue in order of first appearance, with equals deciding a match.
	 * Each venue is a fresh Cinema copy that collects its showings, so showings at cinemas P, Q, P
	 * give P with two and Q with one.
	 */
	public ArrayList<Cinema> getCinemas(){
		ArrayList<Cinema> cinemas = new ArrayList<Cinema>();
		for (MovieItem movieItem : items){
			if (cinemas.contains(movieItem.cinema)){
				for (Cinema cinema : cinemas){
					if (cinema.equals(movieItem.cinema)){
						cinema.movieItems.add(movieItem);
						break;
					}
				}
			} else {
				Cinema cinema = new Cinema(movieItem.cinema);
				cinemas.add(cinema);
				cinema.movieItems.add(movieItem);
			}
		}
		return cinemas;
	}

	/**
	 * Entries that throw JSONException are logged and dropped.
	 */
	public static ArrayList<Movie> parseMovies(JSONArray jSonMovies){
		ArrayList<Movie> movies = new ArrayList<Movie>();
		for (int i = 0; i < jSonMovies.length(); ++i){
			try {
				JSONObject jSonMovie = jSonMovies.getJSONObject(i);
				Movie movie = parseMovie(jSonMovie);
				movies.add(movie);
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		return movies;
	}

	public static Movie parseMovie(JSONObject jSonMovie)
			throws JSONException {
		String id = jSonMovie.getString("id");
		String name = jSonMovie.getString("name");
		double rating = jSonMovie.getDouble("rating");
		String country = jSonMovie.getString("country");
		int year = jSonMovie.getInt("year");
		// Synopsis may be absent or null, and then stays null. Items are optional, and the other
		// fields are required.
		String synopsis = jSonMovie.isNull("synopsis") ? null : jSonMovie.getString("synopsis");
		long firstItemDateTime = jSonMovie.getLong("firstItemDateTime");
		Movie movie = new Movie(id, name, rating, year, country, synopsis, firstItemDateTime);
		if (!jSonMovie.isNull("items")){
			JSONArray jSonItemEntries = jSonMovie.getJSONArray("items");
			movie.items.addAll(MovieItem.parseItems(jSonItemEntries));
		}
		return movie;
	}

	public static final Parcelable.Creator<Movie> CREATOR = new Parcelable.Creator<Movie>(){
		public Movie createFromParcel(Parcel in){
			return new Movie(in);
		}

		public Movie[] newArray(int size){
			return new Movie[size];
		}
	};

}
