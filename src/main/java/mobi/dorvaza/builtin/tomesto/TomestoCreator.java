/*
 * Rebuilds Tomesto objects from a Parcel through Tomesto's Parcel constructor and allocates typed
 * Tomesto arrays for the Parcelable framework.
 */
package mobi.dorvaza.builtin.tomesto;

import android.os.Parcel;
import android.os.Parcelable;

final class TomestoCreator implements Parcelable.Creator<Tomesto> {

    @Override
    public Tomesto createFromParcel(Parcel source) {
        return new Tomesto(source);
    }

    @Override
    public Tomesto[] newArray(int size) {
        return new Tomesto[size];
    }
}
