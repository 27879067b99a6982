/*
 * Rebuilds Tomesto.Order objects from a Parcel through Order's Parcel constructor and allocates
 * typed Order arrays for the Parcelable framework.
 */
package mobi.dorvaza.builtin.tomesto;

import android.os.Parcel;
import android.os.Parcelable;

final class OrderCreator implements Parcelable.Creator<Tomesto.Order> {

    @Override
    public Tomesto.Order createFromParcel(Parcel source) {
        return new Tomesto.Order(source);
    }

    @Override
    public Tomesto.Order[] newArray(int size) {
        return new Tomesto.Order[size];
    }
}
