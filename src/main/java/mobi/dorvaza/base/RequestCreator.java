package mobi.dorvaza.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for Request; reading uses the parcel constructor and its field order.
 */
class RequestCreator implements Parcelable.Creator<Request> {
	
	@Override
	public Request createFromParcel(Parcel source) {
		return readRequest(source);
	}

	@Override
	public Request[] newArray(int size) {
		// The array is only sized; every element is null.
		return createArray(size);
	}

	public Request readRequest(Parcel in) {
		return new Request(in);
	}

	public Request[] createArray(int size) {
		return new Request[size];
	}
	
}
