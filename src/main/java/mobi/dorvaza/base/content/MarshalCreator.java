/*
 * Creator that reads a Marshal record's leading length and builds a Marshal from the bytes after
 * it.
 */
package mobi.dorvaza.base.content;

import android.os.Parcel;
import android.os.Parcelable;

class MarshalCreator implements Parcelable.Creator<Marshal> {
    public Marshal createFromParcel(Parcel parcel) {
        return readMarshal(parcel);
    }

    public Marshal[] newArray(int size) {
        return newMarshalArray(size);
    }

    public Marshal readMarshal(Parcel parcel) {
        int count = parcel.readInt();
        // A negative length yields null after reading only that int; otherwise the parcel, now at
        // the magic int, goes to the constructor.
        return (count >= 0) ? new Marshal(parcel, count) : null;
    }

    public Marshal[] newMarshalArray(int size) {
        return new Marshal[size];
    }
}
