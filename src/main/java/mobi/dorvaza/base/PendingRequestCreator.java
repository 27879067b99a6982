/*
 * Parcelable creator for PendingRequest: each item is read by the Parcel constructor, and newArray
 * returns an all-null array of the given size.
 */
package mobi.dorvaza.base;

import android.os.Parcel;
import android.os.Parcelable;

class PendingRequestCreator implements Parcelable.Creator<PendingRequest> {
	
	@Override
	public PendingRequest createFromParcel(Parcel source) {
		return readRequest(source);
	}

	@Override
	public PendingRequest[] newArray(int size) {
		return createArray(size);
	}

	public PendingRequest readRequest(Parcel in) {
		return new PendingRequest(in);
	}

	public PendingRequest[] createArray(int size) {
		return new PendingRequest[size];
	}
	
}
