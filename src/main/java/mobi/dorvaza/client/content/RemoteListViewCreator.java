/*
 * Parcelable.Creator for RemoteListView. createFromParcel builds one through RemoteListView's
 * Parcel constructor. newArray allocates an array of the requested size with every slot null.
 */
package mobi.dorvaza.client.content;

import android.os.Parcel;
import android.os.Parcelable;

class RemoteListViewCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return createRemoteListView(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newRemoteListViewArray(size);
    }

    public RemoteListView createRemoteListView(Parcel in) {
        return new RemoteListView(in);
    }

    public RemoteListView[] newRemoteListViewArray(int size) {
        return new RemoteListView[size];
    }
}
