/*
 * Creator that rebuilds an Utterance through its Parcel constructor and allocates Utterance
 * arrays.
 */
package mobi.dorvaza.base.content;

import android.os.Parcel;
import android.os.Parcelable;

class UtteranceCreator implements Parcelable.Creator<Utterance> {
    @Override
    public Utterance createFromParcel(Parcel parcel) {
        return readUtterance(parcel);
    }

    @Override
    public Utterance[] newArray(int size) {
        return newUtteranceArray(size);
    }

    public Utterance readUtterance(Parcel parcel) {
        // The Parcel constructor keeps the text as read, without resolving speech annotations
        // again.
        return new Utterance(parcel);
    }

    public Utterance[] newUtteranceArray(int size) {
        return new Utterance[size];
    }
}
