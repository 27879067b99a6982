/*
 * Parcelable creator for Session: createFromParcel and readSession both build a Session through
 * its parcel constructor, and newArray returns a Session array of the requested size.
 */
package mobi.dorvaza.base;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator for Session; reading uses the parcel constructor.
 */
class SessionCreator implements Parcelable.Creator<Session> {
	
	@Override
	public Session createFromParcel(Parcel source) {
		return readSession(source);
	}

	@Override
	public Session[] newArray(int size) {
		return createArray(size);
	}

	public Session readSession(Parcel in) {
		return new Session(in);
	}

	public Session[] createArray(int size) {
		return new Session[size];
	}
	
}
