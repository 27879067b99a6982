/*
 * Parcelable creator for RemoteModel: createFromParcel builds a RemoteModel from its Parcel
 * constructor, and newArray allocates an array of the requested size.
 */
package mobi.dorvaza.client.model;

import android.os.Parcel;
import android.os.Parcelable;

final class RemoteModelCreator implements Parcelable.Creator<RemoteModel> {
    @Override
    public RemoteModel createFromParcel(Parcel source) {
        return createRemoteModel(source);
    }

    public RemoteModel createRemoteModel(Parcel source) {
        return new RemoteModel(source);
    }

    @Override
    public RemoteModel[] newArray(int size) {
        return newRemoteModelArray(size);
    }

    public RemoteModel[] newRemoteModelArray(int size) {
        return new RemoteModel[size];
    }
}
