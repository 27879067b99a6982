/*
 * Moves the app's resources to a configured locale when the device locale is outside the
 * configured list. applyLocale first calls loadLocaleConfig, which fills the shared static fields
 * from manifest meta-data. It then checks the current locale with isSupportedLocale and, when
 * needed, installs the one from getDefaultLocale.
 */
package mobi.zenraria.ru.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.Locale;

import mobi.dorvaza.base.content.LocaleUtils;

/**
 * Applies a supported locale to the application's resources when the current one
 * is not supported.
 *
 * Locale configuration is read from the manifest meta-data
 * "mobi.zenraria.ru.SUPPORTED_LOCALES" and "mobi.zenraria.ru.DEFAULT_LOCALE".
 */
public final class LocaleHelper {
    private LocaleHelper() {}

    private static Locale[] supportedLocales = null;
    private static Locale defaultLocale = null;
    /**
     * Set only after meta-data was found and validated, so missing meta-data or a failed check
     * makes the next call read the manifest again.
     */
    private static String cachedPackageName = null;

    private static void loadLocaleConfig(final Context context) {
        final String currentPackageName = context.getPackageName();

        // Reloads on the first call or when the package name differs from the cached one. Both
        // fields are cleared first, so a package without meta-data leaves them null.
        if (cachedPackageName == null || !cachedPackageName.equals(currentPackageName)) {
            supportedLocales = null;
            defaultLocale = null;

            try {
                ApplicationInfo ai =
                        context.getPackageManager().getApplicationInfo(currentPackageName, PackageManager.GET_META_DATA);

                if (ai.metaData != null) {
                    String supportedLocalesString = ai.metaData.getString("mobi.zenraria.ru.SUPPORTED_LOCALES");
                    String defaultLocaleString = ai.metaData.getString("mobi.zenraria.ru.DEFAULT_LOCALE");

                    supportedLocales = LocaleUtils.parseLocales(supportedLocalesString);
                    defaultLocale = LocaleUtils.parseLocale(defaultLocaleString);

                    // An empty list throws, while a null one is let through.
                    if (supportedLocales != null && supportedLocales.length == 0)
                        throw new IllegalArgumentException("Supported locales list is empty");

                    // Example: default ru with supported en and ru passes; default de with the
                    // same list throws, quoting both raw strings.
                    if (defaultLocale != null && !LocaleUtils.containsLocale(supportedLocales, defaultLocale))
                        throw new IllegalArgumentException(String.format(
                                "Default locale is \"%s\" not in list of supported locales \"%s\"",
                                defaultLocaleString, supportedLocalesString));

                    cachedPackageName = currentPackageName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package becomes an unchecked IllegalArgumentException, so callers need
                // no checked handler.
                throw new IllegalArgumentException(e);
            }
        }
    }

    private static boolean isSupportedLocale(final Locale requestedLocale) {
        // A null current locale counts as supported, so applyLocale leaves the configuration
        // unchanged.
        return requestedLocale == null || LocaleUtils.containsLocale(supportedLocales, requestedLocale);
    }

    private static Locale getDefaultLocale() {
        assert (supportedLocales == null || supportedLocales.length > 0);
        // The explicit default wins, otherwise the first supported locale: with no default and
        // supported en, ru the result is en. With neither configured, the result is null.
        return defaultLocale != null ? defaultLocale : (supportedLocales != null ? supportedLocales[0] : null);
    }

    public static void applyLocale(final Context context) {
        loadLocaleConfig(context);

        final Resources resources = context.getResources();
        final Configuration config = resources.getConfiguration();
        final Locale currentLocale = config.locale;

        if (!isSupportedLocale(currentLocale)) {
            final Locale defaultLocale = getDefaultLocale();

            // With no locale to fall back to, the current configuration is kept.
            if (defaultLocale != null) {
                final Configuration newConfig = new Configuration();
                newConfig.locale = defaultLocale;
                resources.updateConfiguration(newConfig, null);
            }
        }
    }
}
