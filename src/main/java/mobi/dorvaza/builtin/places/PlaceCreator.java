/*
 * Parcelable creator that rebuilds a Place through Place's Parcel constructor and allocates Place
 * arrays; both untyped interface methods delegate to the typed helpers below.
 */
package mobi.dorvaza.builtin.places;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaceCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createPlace(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newPlaceArray(i);
    }

    public Place createPlace(Parcel in) {
        return new Place(in);
    }

    public Place[] newPlaceArray(int size) {
        return new Place[size];
    }
}
