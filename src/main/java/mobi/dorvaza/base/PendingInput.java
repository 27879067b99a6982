package mobi.dorvaza.base;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Text the user typed or said, with the origin URI the conversation stood on when it was given.
 */
public final class PendingInput implements Parcelable {

	public static final Parcelable.Creator<PendingInput> CREATOR = new PendingInputCreator();

	private final Uri uri;
	private final String text;

	/**
	 * The text must not be null. A null origin is kept here but makes writeToParcel throw.
	 */
	public PendingInput(Uri origin, CharSequence text) {
		this.uri = origin;
		// Kept as plain text, so an Editable or a Spanned given here is copied.
		this.text = text.toString();
	}

	/**
	 * Reads the URI then the text, the order writeToParcel writes them.
	 */
	PendingInput(Parcel in) {
		this.uri = Uri.CREATOR.createFromParcel(in);
		this.text = in.readString();
	}

	public Uri getUri() {
		return uri;
	}

	public String getText() {
		return text;
	}

	/**
	 * The text handed to the matcher.
	 */
	public String getQuery() {
		return text;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		uri.writeToParcel(dest, flags);
		dest.writeString(text);
	}

}
