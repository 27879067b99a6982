package mobi.dorvaza.builtin.tomesto;

import android.os.Parcel;
import android.os.Parcelable;

import mobi.dorvaza.builtin.places.Place;
import mobi.dorvaza.builtin.places.Place$VendorDetails;
import mobi.dorvaza.client.model.RemoteModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A bookable venue that is a remote model carrying place vendor details. It is parcelled as the
 * base fields followed by the vendor.
 */
public class Tomesto extends RemoteModel {

    public static final Parcelable.Creator<Tomesto> CREATOR = new TomestoCreator();

    public final Place$VendorDetails vendor;

    public Tomesto(String id, String name, Place$VendorDetails vendor) {
        super(id, name);
        this.vendor = vendor;
    }

    /**
     * Turns the venue into a Place carrying the same vendor details. The Place gets a null id and
     * a trailing value of 0.0.
     */
    public Place toEntryJson() {
        Place entryJson = new Place(null, vendor.googleId, name,
                vendor.address,
                vendor.latitude, vendor.longitude, 0.0d);
        entryJson.vendorDetails = vendor;
        return entryJson;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(vendor, flags);
    }

    /**
     * The read order must mirror writeToParcel: super fields first, then vendor.
     */
    public Tomesto(Parcel parcel) {
        super(parcel);
        vendor = (Place$VendorDetails) parcel.readParcelable(getClass().getClassLoader());
    }

    /**
     * Vendor details are read from the same JSON object as id and name, not from a nested one.
     */
    public static Tomesto parse(JSONObject obj) throws JSONException {
        String id = obj.getString("id");
        String name = obj.getString("name");
        Place$VendorDetails vendor = Place$VendorDetails.fromJson(obj);
        return new Tomesto(id, name, vendor);
    }
}
