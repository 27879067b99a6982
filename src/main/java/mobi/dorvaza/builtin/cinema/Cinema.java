/*
 * Cinema model that travels three ways: parsed from server JSON by parseCinema, copied without its
 * showings, and written to and read from a Parcel in the same field order. Its movieItems list
 * holds the showings at this cinema, and toEntryJson regroups them into one Movie per film for
 * film-by-film lists.
 */
package mobi.dorvaza.builtin.cinema;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import mobi.dorvaza.builtin.places.Place;
import mobi.dorvaza.client.model.RemoteModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cinema
		extends RemoteModel {

	public final String city;
	public final String address;
	public final double latitude;
	public final double longitude;
	/**
	 * Filled after construction by parseCinema, the Parcel constructor or Movie.getCinemas; the
	 * copy constructor leaves it empty.
	 */
	public final ArrayList<MovieItem> movieItems = new ArrayList<MovieItem>();

	public Cinema(Parcel in){
		super(in);
		city = in.readString();
		address = in.readString();
		latitude = in.readDouble();
		longitude = in.readDouble();
		// Reads must stay in the order writeToParcel writes them: city, address, latitude,
		// longitude, then the item list.
		in.readList(movieItems, getClass().getClassLoader());
	}

	public Cinema(String id, String name, String city, String address,
			double latitude, double longitude){
		super(id, name);
		this.city = city;
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	/**
	 * Copies only the scalar fields, so the new Cinema starts with an empty movieItems list.
	 */
	public Cinema(Cinema cinema){
		this(cinema.id, cinema.name, cinema.city, cinema.address,
				cinema.latitude, cinema.longitude);
	}

	@Override
	public int describeContents(){
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags){
		super.writeToParcel(dest, flags);
		dest.writeString(city);
		dest.writeString(address);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeList(movieItems);
	}

	/**
	 * Groups the showings by film in order of first appearance, with equals deciding a match. Each
	 * group is a fresh Movie copy whose items collect that film's showings, so items A (film X), B
	 * (film Y), C (film X) give X with [A, C] and Y with [B].
	 */
	public ArrayList<Movie> toEntryJson(){
		ArrayList<Movie> movies = new ArrayList<Movie>();
		for (MovieItem movieItem : movieItems){
			if (movies.contains(movieItem.movie)){
				for (Movie movie : movies){
					if (movie.equals(movieItem.movie)){
						movie.items.add(movieItem);
						break;
					}
				}
			} else {
				Movie movie = new Movie(movieItem.movie);
				movies.add(movie);
				movie.items.add(movieItem);
			}
		}
		return movies;
	}

	public Place toPlace(){
		return new Place(null, null, name, address, latitude, longitude, null);
	}

	/**
	 * An entry that throws JSONException is logged and skipped, so the result can be shorter than
	 * the array.
	 */
	public static ArrayList<Cinema> parseCinemas(JSONArray jSonCinemas){
		ArrayList<Cinema> cinemas = new ArrayList<Cinema>();
		for (int i = 0; i < jSonCinemas.length(); ++i){
			try {
				JSONObject jSonCinema = jSonCinemas.getJSONObject(i);
				Cinema cinema = parseCinema(jSonCinema);
				cinemas.add(cinema);
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		return cinemas;
	}

	public static Cinema parseCinema(JSONObject jSonCinema)
			throws JSONException {
		String id = jSonCinema.getString("id");
		String name = jSonCinema.getString("name");
		// City is optional. The other fields and the latLng array (latitude at index 0, longitude
		// at 1) are required, and a missing one throws JSONException.
		String city = jSonCinema.optString("city");
		String address = jSonCinema.getString("address");
		JSONArray latLng = jSonCinema.getJSONArray("latLng");
		double latitude = latLng.getDouble(0);
		double longitude = latLng.getDouble(1);
		Cinema cinema = new Cinema(id, name, city,
				address, latitude, longitude);
		if (!jSonCinema.isNull("items")){
			JSONArray jSonMovieItems = jSonCinema.getJSONArray("items");
			cinema.movieItems.addAll(MovieItem.parseItems(jSonMovieItems));
		}
		return cinema;
	}

	public static final Parcelable.Creator<Cinema> CREATOR = new Parcelable.Creator<Cinema>(){
		public Cinema createFromParcel(Parcel in){
			return new Cinema(in);
		}

		public Cinema[] newArray(int size){
			return new Cinema[size];
		}
	};

}
