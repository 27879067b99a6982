/*
 * Parcelable pairing an arbitrary value with text. The public constructor passes the text through
 * SpeechAnnotations.resolveSpeechText, so speech annotations are replaced by their values before
 * storing. The Parcel constructor reads value and text in the order writeToParcel writes them.
 */
package mobi.dorvaza.base.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public final class Utterance implements Parcelable {
    public static final Creator<Utterance> CREATOR = new UtteranceCreator();

    private final Object value;
    private final CharSequence text;

    public Utterance(Parcel parcel) {
        // readValue needs a class loader for Parcelable values; this class's own loader is used.
        value = parcel.readValue(getClass().getClassLoader());
        text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    public Utterance(Object value, CharSequence text) {
        this.value = value;
        this.text = SpeechAnnotations.resolveSpeechText(text);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        return (T)value;
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(value);
        TextUtils.writeToParcel(text, dest, flags);
    }
}
