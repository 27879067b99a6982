/*
 * Parcelable creator for Location: createFromParcel builds a Location from the Parcel constructor,
 * and newArray allocates an array of the requested size.
 */
package mobi.dorvaza.client.model;

import android.os.Parcel;
import android.os.Parcelable;

final class LocationCreator implements Parcelable.Creator<Location> {
    @Override
    public Location createFromParcel(Parcel source) {
        return createLocation(source);
    }

    public Location createLocation(Parcel source) {
        return new Location(source);
    }

    @Override
    public Location[] newArray(int size) {
        return newLocationArray(size);
    }

    public Location[] newLocationArray(int size) {
        return new Location[size];
    }
}
