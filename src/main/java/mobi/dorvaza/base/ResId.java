package mobi.dorvaza.base;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A resource id together with the package whose resources it belongs to. Equal when both the
 * package and the id are equal. Ids may be negative (synthetic pattern ids).
 */
public final class ResId implements Parcelable {

	public static final Parcelable.Creator<ResId> CREATOR = new ResIdCreator();

	private final String packageName;
	private final int id;

	public ResId(String packageName, int id) {
		this.packageName = packageName;
		this.id = id;
	}

	public ResId(Context context, int id) {
		this(context.getPackageName(), id);
	}

	public String getPackageName() {
		return packageName;
	}

	public int getId() {
		return id;
	}

	public int getResourceId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) {
			return true;
		}
		if(!(o instanceof ResId)) {
			return false;
		}
		final ResId other = (ResId) o;
		// Ids are compared first, then packages; two null packages count as equal.
		return id == other.id
				&& (packageName != null ? packageName.equals(other.packageName) : other.packageName == null);
	}

	@Override
	public int hashCode() {
		// Agrees with equals, with a null package hashing as 0. ResId("a", 5) gives 31 * 97 + 5 =
		// 3012.
		return 31 * (packageName != null ? packageName.hashCode() : 0) + id;
	}

	@Override
	public String toString() {
		// A null package prints as "null:5".
		return packageName + ":" + id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the package then the id, the order ResIdCreator.readResId reads.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeInt(id);
	}

}
