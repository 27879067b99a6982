package mobi.dorvaza.builtin.tomesto;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.ScheduledTime;
import mobi.dorvaza.client.model.Time;

/**
 * A table booking request. Its fields are turned into the query of the approve Uri, and
 * TomestoAgent.book reads them back.
 */
public class Tomesto$Order implements Parcelable {
    public final String guestName;
    public final Tomesto tomesto;
    public final Date date;
    public final Time time;
    public final int persons;
    public final String phone;

    public Tomesto$Order(Tomesto vendor, String name, int numberCount, Date date, Time time, String phone) {
        tomesto = vendor;
        persons = numberCount;
        this.date = date;
        this.time = time;
        guestName = name;
        this.phone = phone;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Any change must be made in
     * both places.
     */
    public Tomesto$Order(Parcel parcel) {
        guestName = parcel.readString();
        tomesto = (Tomesto) parcel.readParcelable(Tomesto$Order.class.getClassLoader());
        date = (Date) parcel.readParcelable(Tomesto$Order.class.getClassLoader());
        time = (Time) parcel.readParcelable(Tomesto$Order.class.getClassLoader());
        persons = parcel.readInt();
        phone = parcel.readString();
    }

    /**
     * Query keys must match those read in TomestoAgent.book. "when" is epoch milliseconds from the
     * combined date and time. A null guestName or phone is passed straight to
     * appendQueryParameter.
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

    public static final Creator<Tomesto$Order> CREATOR = new TomestoOrderCreator();
}
