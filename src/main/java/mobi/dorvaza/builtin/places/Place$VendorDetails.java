package mobi.dorvaza.builtin.places;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A vendor's own record of a place. It travels through parcels and through the v-prefixed query
 * keys written by Place.buildUri.
 */
public class Place$VendorDetails implements Parcelable {

        public final String vendorName;
        public final String vendorId;
        public final String googleId;
        public final String address;
        public final String type;
        public final double latitude;
        public final double longitude;

        @SuppressWarnings("unused")
        public static final Creator<Place$VendorDetails> CREATOR = new VendorDetailsCreator();

        public Place$VendorDetails(Parcel parcel) {
            // Arguments are evaluated left to right, and that matches the field order in
            // writeToParcel.
            this(parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readDouble(), parcel.readDouble());
        }

        public Place$VendorDetails(String vendorName, String vendorId, String googleId, String address,
                             String type, double latitude, double longitude) {
            this.vendorName = vendorName;
            this.vendorId = vendorId;
            this.googleId = googleId;
            this.address = address;
            this.type = type;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public static Place$VendorDetails fromJson(JSONObject object) throws JSONException {
            String vendorName = object.getString("vendorName");
            String vendorId = object.getString("vendorId");
            // googleId and address are optional and become empty strings when missing. vendorName,
            // vendorId and type are required.
            String googleId = object.optString("googleId");
            String address = object.optString("address");
            String type = object.getString("type");
            double latitude, longitude;

            // Coordinates come either as a latLng array of [lat, lng] or as separate lat and lng
            // keys.
            JSONArray latLng = object.optJSONArray("latLng");

            if(latLng != null) {
                latitude = latLng.getDouble(0);
                longitude = latLng.getDouble(1);
            }
            else {
                latitude = object.getDouble("lat");
                longitude = object.getDouble("lng");
            }

            return new Place$VendorDetails(vendorName, vendorId, googleId, address, type, latitude, longitude);
        }

        public static Place$VendorDetails fromUri(Uri src) {
            Place$VendorDetails details = null;
            String vendorId = src.getQueryParameter("vid");
            // A missing or empty vid means no vendor details, and the method returns null.
            if(vendorId != null && !vendorId.isEmpty()) {
                String vendorName = src.getQueryParameter("vn");
                // googleId is read from gid, the same key Place.buildUri fills with groupId.
                String googleId = src.getQueryParameter("gid");
                String address = src.getQueryParameter("va");
                String type = src.getQueryParameter("vt");

                // PRECONDITION: vid, vn, va, vt, vll should have either all data or nothing
                String[] latLngArr = src.getQueryParameter("vll").split(",");
                // Expects "lat,lng". A missing vll throws a NullPointerException, and a value
                // without a comma throws when index 1 is read.
                double latitude = Double.parseDouble(latLngArr[0]);
                double longitude = Double.parseDouble(latLngArr[1]);

                details = new Place$VendorDetails(vendorName, vendorId, googleId, address, type, latitude, longitude);
            }
            return details;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(vendorName);
            dest.writeString(vendorId);
            dest.writeString(googleId);
            dest.writeString(address);
            dest.writeString(type);
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);
        }
    }
