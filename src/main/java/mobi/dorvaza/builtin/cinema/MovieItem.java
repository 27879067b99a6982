/*
 * One showing of a film at a cinema at a given time, with an optional session id; cinema and movie
 * may each be null. Showings are parsed from JSON and returned sorted by time, and they format
 * their time as hours and minutes. In a Parcel, a presence flag is written before each nested
 * object.
 */
package mobi.dorvaza.builtin.cinema;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieItem
		implements Parcelable, Comparable {

	/**
	 * A shared 24-hour hours:minutes formatter in the default time zone, giving output such as
	 * 18:05.
	 */
	private static DateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public final long dateTime;
	public final String sessionId;
	public final Cinema cinema;
	public final Movie movie;

	public MovieItem(long dateTime, String sessionId, Cinema cinema, Movie movie){
		this.dateTime = dateTime;
		this.sessionId = sessionId;
		this.cinema = cinema;
		this.movie = movie;
	}

	public MovieItem(Parcel in){
		dateTime = in.readLong();
		sessionId = in.readString();
		// A flag of 1 means the Cinema follows. This must mirror the flags written in
		// writeToParcel.
		cinema = in.readInt() == 1 ? (Cinema) in.readParcelable(getClass().getClassLoader()) : null;
		movie = in.readInt() == 1 ? (Movie) in.readParcelable(getClass().getClassLoader()) : null;
	}

	@Override
	public int describeContents(){
		return 0;
	}

	public String formatTime(){
		return timeFormat.format(new Date(dateTime));
	}

	@Override
	public void writeToParcel(Parcel dest, int flags){
		dest.writeLong(dateTime);
		dest.writeString(sessionId);
		// A 0 or 1 presence flag lets null references survive the round trip.
		dest.writeInt(cinema != null ? 1 : 0);
		if (cinema != null){
			dest.writeParcelable(cinema, flags);
		}
		dest.writeInt(movie != null ? 1 : 0);
		if (movie != null){
			dest.writeParcelable(movie, flags);
		}
	}

	public static ArrayList<MovieItem> parseItems(JSONArray jSonItemEntries){
		ArrayList<MovieItem> items = new ArrayList<MovieItem>();
		for (int i = 0; i < jSonItemEntries.length(); ++i){
			try {
				JSONObject jSonItemEntry = jSonItemEntries.getJSONObject(i);
				MovieItem item = parseItem(jSonItemEntry);
				items.add(item);
			} catch (JSONException e){
				e.printStackTrace();
			}
		}
		// Sorted ascending by dateTime through compareTo, so callers can take the first item as
		// the earliest.
		Collections.sort(items);
		return items;
	}

	public static MovieItem parseItem(JSONObject jSonItemEntry)
			throws JSONException {
		long dateTime = jSonItemEntry.getLong("dateTime");
		// With optString, a missing sessionId becomes an empty string rather than null.
		String sessionId = jSonItemEntry.optString("sessionId");
		Cinema cinema = jSonItemEntry.isNull("cinema") ? null :
				Cinema.parseCinema(jSonItemEntry.getJSONObject("cinema"));
		Movie movie = jSonItemEntry.isNull("movie") ? null :
				Movie.parseMovie(jSonItemEntry.getJSONObject("movie"));
		return new MovieItem(dateTime, sessionId, cinema, movie);
	}

	public int compareDateTime(MovieItem item){
		// Returns the time difference. For showings at 1000 and 2000, the result is -1000, which
		// sorts the earlier showing first.
		return (int) (this.dateTime - item.dateTime);
	}

	@Override
	public int compareTo(Object o){
		return compareDateTime((MovieItem) o);
	}

	public static final Parcelable.Creator<MovieItem> CREATOR = new Parcelable
			.Creator<MovieItem>(){

		@Override
		public MovieItem createFromParcel(Parcel source){
			return new MovieItem(source);
		}

		public MovieItem[] newArray(int size){
			return new MovieItem[size];
		}
	};

}
