package mobi.dorvaza.builtin.news;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw Creator for News.Item. It delegates to typed helpers so the unmarshalling logic stays in
 * News.Item(Parcel).
 */
final class ItemCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return fromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size) {
        return createItemArray(size);
    }

    public News.Item fromParcel(Parcel parcel) {
        return new News.Item(parcel);
    }

    public News.Item[] createItemArray(int size) {
        return new News.Item[size];
    }
}
