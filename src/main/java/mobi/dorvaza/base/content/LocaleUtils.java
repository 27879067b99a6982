/*
 * Converts between Locale objects and strings like ll, ll_RR or ll-RR, and tests a locale against
 * a list. parseLocales splits a list on any character other than a letter, hyphen or underscore,
 * and parses each piece with parseLocale. containsLocale checks the result with localesMatch, and
 * matchesLocale chains the two. formatLocale writes the underscore form that parseLocale reads
 * back.
 */
package mobi.dorvaza.base.content;

import android.os.Parcelable;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LocaleUtils {
    public static final Parcelable.Creator<Locale> LOCALE_CREATOR = new LocaleCreator();

    private static final Pattern NON_LOCALE_CHARS = Pattern.compile( "[^a-zA-Z\\-_]" );
    /**
     * Two lowercase letters, optionally followed by a hyphen or underscore and two uppercase
     * letters; matches() requires the whole string to fit.
     */
    private static final Pattern LOCALE_PATTERN = Pattern.compile( "([a-z]{2})(?:[-_]([A-Z]{2}))?" );

    public static boolean matchesLocale(String locales,
                                        Locale language) {
        return containsLocale(parseLocales(locales), language);
    }

    public static boolean containsLocale(Locale[] locales,
                                         Locale language) {
        // A null list means no restriction, so every locale matches, while an empty list matches
        // none.
        if (locales == null) {
            return true;
        }
        if (locales.length == 0) {
            return false;
        }
        for (Locale locale : locales) {
            if (localesMatch(locale, language)) {
                return true;
            }
        }
        return false;
    }

    public static boolean localesMatch(Locale one, Locale two) {
        String localeOne = one.getLanguage();
        String regionOne = one.getCountry();
        String languageTwo = two.getLanguage();
        String regionTwo = two.getCountry();
        // Languages must be equal, and regions match when equal or when either side has none, so
        // en matches en_US but en_GB does not.
        return languageTwo.equals(localeOne) &&
                (regionTwo.equals(regionOne) ||
                        regionTwo.isEmpty() || regionOne.isEmpty());
    }

	public static Locale[] parseLocales(String locales) {
        if (locales == null) {
            return null;
        }
        if (locales.isEmpty()) {
            return new Locale[0];
        }
        // Each run between separators becomes one entry, so "en_US,de" yields two; adjacent
        // separators produce an empty entry, which parseLocale rejects.
        String[] localesList = NON_LOCALE_CHARS.split(locales);
        Locale[] localesResult = new Locale[localesList.length];
        for (int i = 0; i < localesResult.length; i ++) {
            localesResult[i] = parseLocale(localesList[i]);
        }
        return localesResult;
    }

    public static Locale parseLocale(String language) {
        if (language == null) {
            return null;
        }
        Matcher matcher = LOCALE_PATTERN.matcher(language);
        if (!matcher.matches()) {
            throw new IllegalArgumentException(
                    String.format("Malformed locale \"%s\"", language));
        }
        String languageTag = matcher.group(1);
        // A missing region becomes an empty country.
        String regionTag = (matcher.group(2) != null) ? matcher.group(2) : "";
        return new Locale(languageTag, regionTag);
    }

    public static String formatLocale(Locale locale) {
        if (locale == null) {
            return null;
        }
        String language = locale.getLanguage();
        String region = locale.getCountry();
        // A locale with neither language nor region formats to an empty string rather than null.
        if (language.isEmpty() && region.isEmpty()) {
            return "";
        }
        if (!region.isEmpty()) {
            language = language + "_" + region;
        }
        return language;
    }
}
