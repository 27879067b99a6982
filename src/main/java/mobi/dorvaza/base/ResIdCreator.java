/*
 * Reads a ResId as a name string followed by an int id.
 */
package mobi.dorvaza.base;

import android.os.Parcel;
import android.os.Parcelable;

class ResIdCreator implements Parcelable.Creator<ResId> {
	
	@Override
	public ResId createFromParcel(Parcel source) {
		return readResId(source);
	}

	@Override
	public ResId[] newArray(int size) {
		return createArray(size);
	}

	public ResId readResId(Parcel in) {
		final String name = in.readString();
		final int id = in.readInt();
		// The id is read even when the name is null, so the parcel position stays aligned; a null
		// name yields a null ResId.
		return (name != null) ? new ResId(name, id) : null;
	}

	public ResId[] createArray(int size) {
		return new ResId[size];
	}
	
}
