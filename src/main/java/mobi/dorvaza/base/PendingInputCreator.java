/*
 * Parcelable creator that rebuilds each PendingInput through its Parcel constructor and returns
 * all-null arrays of the requested size.
 */
package mobi.dorvaza.base;

import android.os.Parcel;
import android.os.Parcelable;

class PendingInputCreator implements Parcelable.Creator<PendingInput> {
	
	@Override
	public PendingInput createFromParcel(Parcel source) {
		return readItem(source);
	}

	@Override
	public PendingInput[] newArray(int size) {
		return createArray(size);
	}

	public PendingInput readItem(Parcel in) {
		return new PendingInput(in);
	}

	public PendingInput[] createArray(int size) {
		return new PendingInput[size];
	}
	
}
