/*
 * Models a bookable venue as a RemoteModel with an id, a name and Place.VendorDetails, while the
 * nested Order holds one reservation request. A Tomesto is built from JSON with parse or from a
 * parcel, and toEntryJson turns it into a Place. An Order travels either as a parcel or, through
 * appendBookingParams, as query parameters on a uri that the booking step reads back.
 */
package mobi.dorvaza.builtin.tomesto;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import mobi.dorvaza.builtin.places.Place;
import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.RemoteModel;
import mobi.dorvaza.client.model.ScheduledTime;
import mobi.dorvaza.client.model.Time;

import org.json.JSONException;
import org.json.JSONObject;

public class Tomesto extends RemoteModel {

    public static final Parcelable.Creator<Tomesto> CREATOR = new TomestoCreator();

    /**
     * toEntryJson and Order.appendBookingParams both dereference this field, so it must be
     * non-null for them.
     */
    public final Place.VendorDetails vendor;

    public Tomesto(String id, String name, Place.VendorDetails vendor) {
        super(id, name);
        this.vendor = vendor;
    }

    /**
     * Builds a Place from the vendor's Google id, address and coordinates together with this
     * model's name. The first argument is null and the last is 0.0, and the full vendor details
     * are attached afterwards.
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
        // Base fields are written first and vendor last, and the parcel constructor reads them in
        // the same order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(vendor, flags);
    }

    public Tomesto(Parcel parcel) {
        super(parcel);
        vendor = (Place.VendorDetails) parcel.readParcelable(getClass().getClassLoader());
    }

    /**
     * id and name are required, and getString throws JSONException when either is absent. Vendor
     * details are parsed from the same object, not from a nested one.
     */
    public static Tomesto parse(JSONObject obj) throws JSONException {
        String id = obj.getString("id");
        String name = obj.getString("name");
        Place.VendorDetails vendor = Place.VendorDetails.fromJson(obj);
        return new Tomesto(id, name, vendor);
    }

    /**
     * Holds one reservation: guest name, venue, date, time, party size and phone, all final.
     */
    public static class Order implements Parcelable {
        public final String guestName;
        public final Tomesto tomesto;
        public final Date date;
        public final Time time;
        public final int persons;
        public final String phone;

        /**
         * The argument order differs from the field order: venue, guest name, party size, date,
         * time, phone.
         */
        public Order(Tomesto vendor, String name, int numberCount, Date date, Time time, String phone) {
            tomesto = vendor;
            persons = numberCount;
            this.date = date;
            this.time = time;
            guestName = name;
            this.phone = phone;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them, so a change to one side
         * must be mirrored in the other.
         */
        public Order(Parcel parcel) {
            guestName = parcel.readString();
            tomesto = (Tomesto) parcel.readParcelable(Order.class.getClassLoader());
            date = (Date) parcel.readParcelable(Order.class.getClassLoader());
            time = (Time) parcel.readParcelable(Order.class.getClassLoader());
            persons = parcel.readInt();
            phone = parcel.readString();
        }

        /**
         * Encodes the order as who, where (the vendor id), persons, when and phone. when is the
         * epoch milliseconds of date and time combined, and persons is decimal text, so 2 becomes
         * "2". TomestoAgent.book parses these names back, so both sides must stay in step.
         */
        public Uri appendBookingParams(Uri uri) {
            return uri.buildUpon().appendQueryParameter("who", guestName)
                    .appendQueryParameter("where", tomesto.vendor.vendorId)
                    .appendQueryParameter("persons", "" + persons)
                    .appendQueryParameter("when", "" + new ScheduledTime(date, time).getCalendar()
                            .getTimeInMillis())
                    .appendQueryParameter("phone", phone).build();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(guestName);
            parcel.writeParcelable(tomesto, flags);
            parcel.writeParcelable(date, flags);
            parcel.writeParcelable(time, flags);
            parcel.writeInt(persons);
            parcel.writeString(phone);
        }

        public static final Creator<Order> CREATOR = new OrderCreator();
    }
}
