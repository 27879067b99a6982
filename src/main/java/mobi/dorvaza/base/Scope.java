/*
 * Immutable value holding a component, a ResId, integer flags and an optional locale, checked by
 * validate inside the constructor. writeScope and readFromParcel are a matching pair. writeScope
 * emits -1 for a null scope; otherwise it writes the flags, component, resId and the locale as
 * formatted by LocaleUtils. readFromParcel reads the same fields in the same order and rebuilds
 * the Scope through the validating constructor.
 */
package mobi.dorvaza.base;

import android.content.ComponentName;
import android.os.Parcel;

import java.util.Locale;

import mobi.dorvaza.base.content.LocaleUtils;

public final class Scope {
    private final int flags;
    private final ComponentName component;
    private final ResId resId;
    private final Locale locale;

    /**
     * Delegates with a null locale, so it throws whenever flags has bit 0x20 set.
     */
    public Scope(ComponentName component, ResId resId, int flags) {
        this(component, resId, flags, null);
    }

    public Scope(ComponentName component, ResId resId, int flags, Locale locale) {
        validate(flags, locale);
        this.component = component;
        this.resId = resId;
        this.flags = flags;
        this.locale = locale;
    }

    public int getFlags() {
        return flags;
    }

    public ComponentName getComponent() {
        return component;
    }

    public ResId getResId() {
        return resId;
    }

    public Locale getLocale() {
        return locale;
    }

    public static Scope readFromParcel(Parcel parcel) {
        int flags = parcel.readInt();
        // A leading -1 is the marker writeScope writes for a null scope, and nothing else follows
        // it in that case.
        if (flags == -1) {
            return null;
        }
        ComponentName component = parcel.readParcelable(ComponentName.class.getClassLoader());
        ResId resId = parcel.readParcelable(ResId.class.getClassLoader());
        // A null string, written for a null locale, parses back to null; a string outside
        // LocaleUtils' pattern throws IllegalArgumentException.
        Locale locale = LocaleUtils.parseLocale(parcel.readString());
        return new Scope(component, resId, flags, locale);
    }

    public static void writeScope(Scope scope, Parcel parcel, int parcelableFlags) {
        if (scope == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(scope.flags);
            parcel.writeParcelable(scope.component, parcelableFlags);
            parcel.writeParcelable(scope.resId, parcelableFlags);
            // formatLocale turns Locale("en", "US") into en_US, which parseLocale accepts on read.
            parcel.writeString(LocaleUtils.formatLocale(scope.locale));
        }
    }

    // A locale is required for foreign scopes (0x20) and allowed only for foreign modal (1) ones.
    private static void validate(int flags, Locale locale) {
        if (locale != null) {
            // Checked before any flag bits, so a locale without a language fails here whatever the
            // flags are.
            if (locale.getLanguage().isEmpty()) {
                throw new IllegalArgumentException("Locale should have language specified");
            }
            // Both bits must be set: flags 0x21 passes, while 0x20 or 0x01 alone with a locale
            // throws.
            if ((flags & 0x20) == 0 || (flags & 1) == 0) {
                throw new IllegalArgumentException("Locales supported only got foreign modal scopes");
            }
        } else if ((flags & 0x20) != 0) {
            throw new IllegalArgumentException("Locale should be specified for foreign scopes");
        }
    }
}
