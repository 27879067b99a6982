/*
 * A point given by latitude and longitude, with an optional id and name from RemoteModel. It
 * converts to and from Android's Location, and to a "lat,lng" string that parse reads back. It
 * also converts to a Token wrapping that string, and to the lat/lng JSON fields that
 * RemoteModel.toJson embeds. The parcel holds id and name first, then latitude and longitude.
 */
package mobi.dorvaza.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import mobi.dorvaza.base.Token;

import org.json.JSONException;
import org.json.JSONStringer;

public class Location extends RemoteModel {
    public static final Parcelable.Creator<Location> CREATOR = new LocationCreator();
    public final double latitude;
    public final double longitude;

    public Location(String id, String name, double latitude, double longitude) {
        super(id, name);
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public Location(double latitude, double longitude) {
        // Id and name stay null, so under RemoteModel.equals any two such points are equal
        // whatever their coordinates.
        this(null, null, latitude, longitude);
    }
    
    public Location(android.location.Location location) {
    	this(location.getLatitude(), location.getLongitude());
    }

    protected Location(Parcel in) {
        super(in);
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The RemoteModel fields must come first, matching the order the Parcel constructor reads.
        super.writeToParcel(dest, flags);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
    
    public String toCoordinateString() {
    	// Uses Java's default double formatting; for example, 40.5 and -3.25 give "40.5,-3.25".
    	return latitude + "," + longitude;
    }
    
	public android.location.Location toAndroidLocation() {
    	android.location.Location location = new android.location.Location("");
    	location.setLatitude(this.latitude);
    	location.setLongitude(this.longitude);
    	return location;
    }

    public Token toToken() {
        return new Token("", "Location", null, new Token("", "Point", toCoordinateString()));
    }

    @Override
	protected void writeJsonFields(JSONStringer writer) throws JSONException {
        writer.key("lat").value(this.latitude);
        writer.key("lng").value(this.longitude);
	}
    
    public static Location parse(String value) {
        // Only the first two comma-separated parts are read and any extra parts are ignored. A
        // part that is not a number makes parseDouble throw NumberFormatException.
        String[] parts = value.split(",");
        if (parts.length < 2) {
            return null;
        }
        double latitude = Double.parseDouble(parts[0]);
        double longitude = Double.parseDouble(parts[1]);
        Location location = new Location(latitude, longitude);
        return location;
    }
}
