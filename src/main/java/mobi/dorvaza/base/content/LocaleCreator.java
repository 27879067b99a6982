/*
 * Creator that reads a Locale stored as a string through LocaleUtils.parseLocale and allocates
 * Locale arrays; LocaleUtils exposes it as LOCALE_CREATOR.
 */
package mobi.dorvaza.base.content;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

class LocaleCreator implements Parcelable.Creator<Locale> {
    @Override
    public Locale createFromParcel(Parcel parcel) {
        return readLocale(parcel);
    }

    @Override
    public Locale[] newArray(int size) {
        return newLocaleArray(size);
    }

    public Locale readLocale(Parcel parcel) {
        // A null string gives a null locale, and a malformed one throws IllegalArgumentException.
        return LocaleUtils.parseLocale(parcel.readString());
    }

    public Locale[] newLocaleArray(int size) {
        return new Locale[size];
    }
}
