/*
 * Parcelable.Creator that rebuilds RemoteListAdapter objects through their Parcel constructor. The
 * untyped overrides delegate to typed methods that return a RemoteListAdapter or an array of them.
 */
package mobi.dorvaza.client.content;

import android.os.Parcel;
import android.os.Parcelable;

class RemoteListAdapterCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return createRemoteListAdapter(in);
    }

    @Override
    public Object[] newArray(int size) {
        return newRemoteListAdapterArray(size);
    }

    public RemoteListAdapter createRemoteListAdapter(Parcel in) {
        return new RemoteListAdapter(in);
    }

    public RemoteListAdapter[] newRemoteListAdapterArray(int size) {
        return new RemoteListAdapter[size];
    }
}
