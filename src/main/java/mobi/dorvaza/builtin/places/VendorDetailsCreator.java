/*
 * Parcelable creator for Place.VendorDetails: createFromParcel hands the Parcel to the
 * VendorDetails Parcel constructor, and newArray allocates a VendorDetails array of the requested
 * size, both through the typed helpers.
 */
package mobi.dorvaza.builtin.places;

import android.os.Parcel;
import android.os.Parcelable;

final class VendorDetailsCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return createVendorDetails(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newVendorDetailsArray(i);
    }

    public Place.VendorDetails createVendorDetails(Parcel in) {
        return new Place.VendorDetails(in);
    }

    public Place.VendorDetails[] newVendorDetailsArray(int size) {
        return new Place.VendorDetails[size];
    }
}
