/*
 * Stateless singleton parcelable that acts as its own creator: it writes nothing, and reading
 * returns the shared instance without consuming parcel data, so every unparcelled value is that
 * one object.
 */
package mobi.dorvaza.client.content;

import android.os.Parcel;
import android.os.Parcelable;

public final class RemoteProgressBar implements Parcelable,Parcelable.Creator  {

  private static final RemoteProgressBar INSTANCE = new RemoteProgressBar();

  public static final Parcelable.Creator<RemoteProgressBar> CREATOR = INSTANCE;

	private RemoteProgressBar() {
	}

	/**
	*  {@inheritDoc}
	*/
	@Override public int describeContents() {
	  return 0;
	}

	/**
	*  {@inheritDoc}
	*/
	@Override public void writeToParcel(Parcel dest, int flags) {
	}

	/**
	*  {@inheritDoc}
	*/
	@Override public RemoteProgressBar createFromParcel(Parcel source) {
	  return this;
	}

	/**
	*  {@inheritDoc}
	*/
	@Override public RemoteProgressBar[] newArray(int size) {
	  return new RemoteProgressBar[size];
	}
}
