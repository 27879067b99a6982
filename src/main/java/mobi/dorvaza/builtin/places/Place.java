/*
 * Holds one place, built from a places-search JSON result, a platform Address, a model Location or
 * a parcel. It converts back to an Address, a query Uri or a parcel. writeToParcel and the Parcel
 * constructor must keep the same field order: ids, name, address, coordinates, rating, country
 * code, types, then vendor details. buildUri and VendorDetails.fromUri share query keys, so the
 * vendor part of a place can be rebuilt from a Uri. getNormalizedAddress rewrites the address text
 * using abbreviations and full forms from string resources.
 */
package mobi.dorvaza.builtin.places;

import android.location.Address;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mobi.dorvaza.client.model.City;
import mobi.dorvaza.client.model.Location;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
* Класс представляющий "места":
* <ul>
*     <li>отдельные физические объекты на местности (остановки, отделения банков и т.д.)</li>
*     <li>категории мест (аэропорты, кинотеатры, пиццерии и т.д.)</li>
* </ul>
*
*/
public class Place implements Parcelable {

    /**
     * This is the places result's "reference" when built by fromJson, and it is written to Uris as
     * "id".
     */
    public final String placeId;
    /**
     * This is the places result's "id" when built by fromJson, and it is written to Uris as "gid".
     */
    public final String groupId;
    public final Double latitude;
    public final Double longitude;
    public final String name;
    public final String address;
    /**
     * Null when unknown, except that a parcel round trip turns null into 0.0 and the Location
     * constructor sets 0.
     */
    public final Double rating;
    public final String countryCode;

    /**
     * Set only from outside this class and not written to the parcel, so it is null after
     * unparcelling.
     */
    public VendorInfo extra;

    /**
     * Optional; it is written last to the parcel and to Uris under the v-prefixed keys.
     */
    public VendorDetails vendorDetails;

    /**
     * Filled by fromJson or from a parcel; an empty list makes hasAnyType accept any requested
     * types.
     */
    public final List<String> types = new ArrayList<String>();

    /**
     * Android looks up this static field by name to unparcel Place values.
     */
    public static final Creator<Place> CREATOR = new PlaceCreator();

    public Place(Address address) {
        this.placeId = null;
        this.groupId = null;
        // Uses the street name when the geocoder gives one, else the first address line.
        this.name = address.getThoroughfare() != null ? address.getThoroughfare() : address.getAddressLine(0);
        this.address = address.getAddressLine(0);
        this.latitude = address.getLatitude();
        this.longitude = address.getLongitude();
        this.rating = null;
        this.countryCode = address.getCountryCode();
    }

    public Place(Parcel from) {
        this.placeId = from.readString();
        this.groupId = from.readString();
        this.name = from.readString();
        this.address = from.readString();
        this.latitude = from.readDouble();
        this.longitude = from.readDouble();
        // Always a number here, since writeToParcel writes 0 for a null rating.
        this.rating = from.readDouble();
        this.countryCode = from.readString();
        // Appends to the empty list from the field initializer, so the read position must match
        // writeToParcel.
        from.readStringList(types);
        // Uses this class's loader so the VendorDetails class can be resolved; the value may
        // be null.
        this.vendorDetails = from.readParcelable(getClass().getClassLoader());
    }

    public Place(String placeId, String groupId, String name, String address, Double latitude, Double longitude, Double rating) {
        this.placeId = placeId;
        this.groupId = groupId;
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.rating = rating;
        this.countryCode = null;
    }

    /**
     * The display name doubles as the address, and only a City carries a country code.
     */
    public Place(Location loc) {
        this.placeId = null;
        this.groupId = null;
        this.name = loc.name;
        this.address = this.name;
        this.latitude = loc.latitude;
        this.longitude = loc.longitude;
        this.rating = 0D;
        this.countryCode = loc instanceof City ? ((City)loc).country : null;
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(placeId);
        dest.writeString(groupId);
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        // A null rating is stored as 0, because a parcel double cannot be null.
        dest.writeDouble(rating == null ? 0 : rating);
        dest.writeString(countryCode);
        dest.writeStringList(types);
        dest.writeParcelable(vendorDetails, flags);
    }

    public Address toAddress() {
        // Uses the device's default locale, not the place's country.
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, this.address);
        address.setThoroughfare(this.name);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setCountryCode(this.countryCode);
        address.setLocality(this.address); // locality - город. Вероятно, ставить так полный адрес не совсем корректно
        return address;
    }

    public String getNormalizedAddress() {
        String addr = address;
        // Everything from the first occurrence of the city's short name on is cut. E.g. "A, 5, X",
        // where X is that name, becomes "A, 5,"; then the trailing comma is removed and the other
        // commas become spaces, giving "A  5".
        String sevastopol = AssistantApplication.getAppContext().getString(R.string.place_city_short);
        if(addr.contains(sevastopol)) {
            addr = addr.substring(0, addr.indexOf(sevastopol)).trim();
        }
        if(addr.endsWith(",")) {
            addr = addr.substring(0, addr.length() - 1);
        }
        // Commas turn into spaces after the trailing-comma check, so separators leave double
        // spaces rather than being removed.
        addr = addr.replace(",", " ");
        // Each abbreviation is replaced wherever it occurs as plain text, not only as a whole
        // word, in this fixed order. Two short forms map to the same full word for part, and two
        // more for prospect.
        addr = addr.replace(AssistantApplication.getAppContext().getString(R.string.place_house_short), AssistantApplication.getAppContext().getString(R.string.place_house));
        addr = addr.replace(AssistantApplication.getAppContext().getString(R.string.place_part_short1), AssistantApplication.getAppContext().getString(R.string.place_part));
        addr = addr.replace(AssistantApplication.getAppContext().getString(R.string.place_part_short2), AssistantApplication.getAppContext().getString(R.string.place_part));
        addr = addr.replace(AssistantApplication.getAppContext().getString(R.string.place_litera_short), AssistantApplication.getAppContext().getString(R.string.place_litera));
        addr = addr.replace(AssistantApplication.getAppContext().getString(R.string.place_prospect_short1), AssistantApplication.getAppContext().getString(R.string.place_prospect));
        addr = addr.replace(AssistantApplication.getAppContext().getString(R.string.place_prospect_short2), AssistantApplication.getAppContext().getString(R.string.place_prospect));
        addr = addr.replace(AssistantApplication.getAppContext().getString(R.string.place_street_short), AssistantApplication.getAppContext().getString(R.string.place_street));
        addr = addr.replace(AssistantApplication.getAppContext().getString(R.string.place_lane_short), AssistantApplication.getAppContext().getString(R.string.place_lane));
        return addr;
    }

    // Without requested types or without own types any place matches
    public boolean hasAnyType(String... types) {
        // A call with no arguments passes an empty array, not null, so a place with types then
        // gets false. E.g. types ["cafe"] gives true for ("bar", "cafe") and false for ().
        if(types != null && !this.types.isEmpty()) {
            for(String type : types) {
                if(this.types.contains(type)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }


    public Uri buildUri(Uri startingPoint) {
        Uri.Builder builder = new Uri.Builder();
        // Keeps only the scheme, authority and path of startingPoint; its query is dropped and
        // rebuilt from this place.
        builder.scheme(startingPoint.getScheme())
                .authority(startingPoint.getAuthority())
                .path(startingPoint.getPath());

        // id and gid are left out when null, while name and address are always added.
        if(placeId != null) {
            builder.appendQueryParameter("id", placeId);
        }
        if(groupId != null) {
            builder.appendQueryParameter("gid", groupId);
        }
        // ll holds "lat,lng", e.g. "55.75,37.62".
        builder
                .appendQueryParameter("name", name)
                .appendQueryParameter("address", address)
                .appendQueryParameter("ll", latitude + "," + longitude);

        if(vendorDetails != null) {
            // VendorDetails.fromUri expects these keys together, with vll as "lat,lng".
            builder.appendQueryParameter("vn", vendorDetails.vendorName)
                    .appendQueryParameter("vid", vendorDetails.vendorId)
                    .appendQueryParameter("vt", vendorDetails.type)
                    .appendQueryParameter("va", vendorDetails.address)
                    .appendQueryParameter("vll", vendorDetails.latitude + "," + vendorDetails.longitude);
        }

        return builder.build();
    }

    /**
     * Reads a places-search result object. reference, id, name, geometry.location and one of
     * vicinity or formatted_address are required and throw JSONException when missing, while
     * rating and types are optional.
     */
    public static Place fromJson(JSONObject obj) throws JSONException {
        String reference = obj.getString("reference");
        String id = obj.getString("id");
        String name = obj.getString("name");
        String address;
        // vicinity wins when both address fields are present.
        if(obj.has("vicinity")) {
            address = obj.getString("vicinity");
        }
        else {
            address = obj.getString("formatted_address");
        }

        JSONObject jsGeometry = obj.getJSONObject("geometry");
        JSONObject jsLocation = jsGeometry.getJSONObject("location");
        Double lat = jsLocation.getDouble("lat");
        Double lng = jsLocation.getDouble("lng");

        Double rating = null;
        if(obj.has("rating")) {
            rating = obj.getDouble("rating");
        }
        JSONArray types = null;
        if(obj.has("types")) {
            types = obj.getJSONArray("types");
        }

        Place place = new Place(reference, id, name, address, lat, lng, rating);
        if(types != null) {
            for(int i = 0; i < types.length(); i++) {
                place.types.add(types.getString(i));
            }
        }
        return place;
    }

    public static ArrayList<Place> listFromJson(JSONObject obj) throws JSONException {
        ArrayList<Place> places = new ArrayList<Place>();
        // A bad entry throws for the whole list, so no partial list is returned.
        JSONArray results = obj.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            JSONObject resObj = results.getJSONObject(i);
            places.add(fromJson(resObj));
        }
        return places;
    }

    /**
     * Coordinates and ids of the same place at a vendor, carried inside a Place through parcels
     * and Uris.
     */
    public static class VendorDetails implements Parcelable {

        public final String vendorName;
        public final String vendorId;
        public final String googleId;
        public final String address;
        public final String type;
        public final double latitude;
        public final double longitude;

        /**
         * The framework reads this field by name, which is why it looks unused.
         */
        @SuppressWarnings("unused")
        public static final Creator<VendorDetails> CREATOR = new VendorDetailsCreator();

        public VendorDetails(Parcel parcel) {
            // Java evaluates arguments left to right, so the five strings and two doubles are read
            // in the same order writeToParcel writes them.
            this(parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readDouble(), parcel.readDouble());
        }

        public VendorDetails(String vendorName, String vendorId, String googleId, String address,
                             String type, double latitude, double longitude) {
            this.vendorName = vendorName;
            this.vendorId = vendorId;
            this.googleId = googleId;
            this.address = address;
            this.type = type;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public static VendorDetails fromJson(JSONObject object) throws JSONException {
            String vendorName = object.getString("vendorName");
            String vendorId = object.getString("vendorId");
            // googleId and address are optional and become empty strings when absent; vendorName,
            // vendorId and type are required.
            String googleId = object.optString("googleId");
            String address = object.optString("address");
            String type = object.getString("type");
            double latitude, longitude;

            // A latLng array [lat, lng] is preferred; without it, separate lat and lng keys are
            // required.
            JSONArray latLng = object.optJSONArray("latLng");

            if(latLng != null) {
                latitude = latLng.getDouble(0);
                longitude = latLng.getDouble(1);
            }
            else {
                latitude = object.getDouble("lat");
                longitude = object.getDouble("lng");
            }

            return new VendorDetails(vendorName, vendorId, googleId, address, type, latitude, longitude);
        }

        public static VendorDetails fromUri(Uri src) {
            VendorDetails details = null;
            String vendorId = src.getQueryParameter("vid");
            // No vid, or an empty one, means no vendor data and a null result.
            if(vendorId != null && !vendorId.isEmpty()) {
                String vendorName = src.getQueryParameter("vn");
                // Reads the same gid key that buildUri fills from groupId.
                String googleId = src.getQueryParameter("gid");
                String address = src.getQueryParameter("va");
                String type = src.getQueryParameter("vt");

                // PRECONDITION: vid, vn, va, vt, vll should have either all data or nothing
                String[] latLngArr = src.getQueryParameter("vll").split(",");
                // A vll of "55.7,37.6" splits into "55.7" and "37.6", parsed as latitude and
                // longitude.
                double latitude = Double.parseDouble(latLngArr[0]);
                double longitude = Double.parseDouble(latLngArr[1]);

                details = new VendorDetails(vendorName, vendorId, googleId, address, type, latitude, longitude);
            }
            return details;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match the Parcel constructor: five strings, then latitude and
            // longitude.
            dest.writeString(vendorName);
            dest.writeString(vendorId);
            dest.writeString(googleId);
            dest.writeString(address);
            dest.writeString(type);
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
        }
    }
}
