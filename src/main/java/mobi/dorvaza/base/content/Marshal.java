/*
 * Each record is a length int, a fixed magic int, then the payload. MarshalCreator reads the
 * length, and the constructor copies that many following bytes into a private Parcel.
 * writeToParcel either appends those bytes unchanged or serialises value with writeValue, patching
 * the length slot once the payload size is known. Stored bytes are never turned back into value
 * here.
 */
package mobi.dorvaza.base.content;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * Parcelable container which holds either a value or the raw parcelled
 * data it was read from. Raw data is written out again as is.
 */
public final class Marshal implements Parcelable {
    public static final Creator<Marshal> CREATOR = new MarshalCreator();

    private ClassLoader classLoader;
    private Object value;
    private Parcel parcelData;

    public Marshal() {
        // Only this constructor sets classLoader; value starts null, so writing a fresh instance
        // emits writeValue's encoding of null.
        classLoader = getClass().getClassLoader();
    }

    Marshal(Parcel parcel, int length) {
        readFromParcel(parcel, length);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (parcelData != null) {
            int len = parcelData.dataSize();
            dest.writeInt(len);
            // The same constant readFromParcel checks.
            dest.writeInt(1280528973);
            dest.appendFrom(parcelData, 0, len);
        } else {
            // The size is unknown until value is written, so -1 holds the slot. If the payload
            // spans 12 bytes, endPos - pos2 is 12, which is written back at pos before the
            // position returns to endPos.
            int pos = dest.dataPosition();
            dest.writeInt(-1);
            dest.writeInt(1280528973);
            int pos2 = dest.dataPosition();
            dest.writeValue(value);
            int endPos = dest.dataPosition();
            dest.setDataPosition(pos);
            dest.writeInt(endPos - pos2);
            dest.setDataPosition(endPos);
        }
    }

    private void readFromParcel(Parcel in, int length) {
        int magic = in.readInt();
        // A mismatch is only logged with a stack trace, and reading continues.
        if (magic != 1280528973) {
            String trace = Log.getStackTraceString(new RuntimeException());
            Log.e("Marshal", "readFromParcel: bad magic number");
            Log.e("Marshal", "readFromParcel: trace = " + trace);
        }

        // Advance within this Marshall
        int offset = in.dataPosition();
        // Moves the source past this payload so the caller's later reads start after the record;
        // appendFrom then copies by explicit offset.
        in.setDataPosition(offset + length);

        Parcel p = Parcel.obtain();
        p.setDataPosition(0);
        p.appendFrom(in, offset, length);
        // Rewinds the copy to its start.
        p.setDataPosition(0);
        parcelData = p;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized String toString() {
        return (parcelData != null)
                ? ("Marshal[mParcelledData.dataSize=" +
                parcelData.dataSize() + "]")
                : ("Marshal[" + String.valueOf(value) + "]");

    }
}
