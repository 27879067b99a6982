/*
 * Recreates WikiData from a parcel and allocates typed arrays, delegating each Parcelable.Creator
 * method to its own helper.
 */
package mobi.dorvaza.builtin.wiki;

import android.os.Parcel;
import android.os.Parcelable;

class WikiDataCreator implements Parcelable.Creator<WikiData> {
	public WikiData createFromParcel(Parcel parcel) {
		return readFromParcel(parcel);
	}

	public WikiData[] newArray(int size) {
		return createArray(size);
	}

	public WikiData readFromParcel(Parcel parcel) {
		return new WikiData(parcel);
	}

	public WikiData[] createArray(int size) {
		return new WikiData[size];
	}
}
