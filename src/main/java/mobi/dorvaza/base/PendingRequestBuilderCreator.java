/*
 * Rebuilds a PendingRequest.Builder by creating an empty builder and letting readFromParcel fill
 * it from the parcel; newArray gives arrays with null elements.
 */
package mobi.dorvaza.base;

import android.os.Parcel;
import android.os.Parcelable;

class PendingRequestBuilderCreator implements Parcelable.Creator<PendingRequest.Builder> {
	
	@Override
	public PendingRequest.Builder createFromParcel(Parcel source) {
		return readBuilder(source);
	}

	@Override
	public PendingRequest.Builder[] newArray(int size) {
		return createArray(size);
	}

	public PendingRequest.Builder readBuilder(Parcel in) {
		return new PendingRequest.Builder().readFromParcel(in);
	}

	public PendingRequest.Builder[] createArray(int size) {
		return new PendingRequest.Builder[size];
	}
	
}
