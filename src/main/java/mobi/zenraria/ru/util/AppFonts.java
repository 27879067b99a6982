/*
 * Static accessors mapping each text role to a stock system Typeface. getBoldFont and the button,
 * number and title roles return DEFAULT_BOLD, and every other role returns DEFAULT. Callers get
 * the shared Typeface constants, so switching a role to another face is a change to its one return
 * line.
 */
package mobi.zenraria.ru.util;

import android.graphics.Typeface;

/**
 * The app's typefaces. The app ships no font files, so each role uses a system family.
 */
public class AppFonts {

    public static Typeface getBodyTypeface() {
        return Typeface.DEFAULT;
    }

    public static Typeface getBoldFont() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getButtonTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getCaptionTypeface() {
        return Typeface.DEFAULT;
    }

    public static Typeface getInputFont() {
        return Typeface.DEFAULT;
    }

    public static Typeface getLabelTypeface() {
        return Typeface.DEFAULT;
    }

    public static Typeface getMessageTypeface() {
        return Typeface.DEFAULT;
    }

    public static Typeface getNumberTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getRegularFont() {
        return Typeface.DEFAULT;
    }

    public static Typeface getTextFont() {
        return Typeface.DEFAULT;
    }

    public static Typeface getTitleFont() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getTitleTypeface() {
        return Typeface.DEFAULT_BOLD;
    }

    public static Typeface getTypeface() {
        return Typeface.DEFAULT;
    }
}
