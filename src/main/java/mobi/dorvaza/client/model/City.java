/*
 * A named location with a timezone, a country and a population, built on Location. The parcel
 * holds the Location fields first, then timezone, country and population, and the Parcel
 * constructor reads them in that same order. Cities sort by population, largest first. toToken
 * nests the city JSON inside City, CityLocation and Location tokens.
 */
package mobi.dorvaza.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import mobi.dorvaza.base.Token;

import org.json.JSONException;
import org.json.JSONStringer;

public class City extends Location implements Comparable {
    /**
     * Rebuilds a City through its Parcel constructor when it is unmarshalled as a Parcelable.
     */
    public static final Parcelable.Creator<City> CREATOR = new CityCreator();
    public final String timezone;
    public final String country;
    public final int population;

    public City(String id, String name, double lat, double lng, String timezone, String country, int population) {
        super(id, name, lat, lng);
        this.timezone = timezone;
        this.country = country;
        this.population = population;
    }

    protected City(Parcel in) {
        // Reads the id, name, latitude and longitude first, because writeToParcel writes them
        // before the city fields.
        super(in);
        this.timezone = in.readString();
        this.country = in.readString();
        this.population = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(timezone);
        dest.writeString(country);
        dest.writeInt(population);
    }

    @Override
	public int compareTo(Object another) {
		// The cast throws ClassCastException if the other object is not a City.
		return comparePopulation((City) another);
	}
	
	public int comparePopulation(City another) {
		// Sorts in descending order. Example: another city of 500 against this city of 200 gives
		// 300, so this city sorts after the larger one.
		return another.population - this.population;
	}
	
	@Override
	public Token toToken() {
        return new Token(this.name, "Location", null,
				new Token(this.name, "CityLocation", null,
						new Token(this.name, "City", toJson())));
    }

	@Override
	protected void writeJsonFields(JSONStringer writer) throws JSONException {
		// Writes lat and lng from Location before the city's own fields.
		super.writeJsonFields(writer);
        writer.key("timezone").value(this.timezone);
        writer.key("country").value(this.country);
        writer.key("population").value(this.population);
	}
}
