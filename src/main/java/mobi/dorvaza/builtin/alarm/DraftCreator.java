/*
 * Rebuilds Draft objects from a Parcel for Android's Parcelable machinery: createFromParcel calls
 * Draft's Parcel constructor, and newArray returns a Draft array of the requested length.
 */
package mobi.dorvaza.builtin.alarm;

import android.os.Parcel;
import android.os.Parcelable;

final class DraftCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel source) {
        return parseDraft(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newDraftArray(size);
    }

    public Draft parseDraft(Parcel source) {
        return new Draft(source);
    }

    public Draft[] newDraftArray(int size) {
        return new Draft[size];
    }
}
