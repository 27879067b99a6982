package mobi.dorvaza.format;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Locale;

import mobi.dorvaza.base.content.LocaleUtils;

/**
 * Утилита для установки локали приложения по метаданным манифеста.
 */
public final class LocaleConfigurator {

	// кэшированные настройки локали приложения
	private static Locale[] supportedLocales;
	private static Locale defaultLocale;
	private static String cachedPackage;
	
	private LocaleConfigurator() {}
	
	/**
	 * Устанавливает локаль контекста по метаданным приложения. <br>
	 * 
	 * Также см. {@link #loadLocaleMetadata(Context)}.
	 */
	public static void applyLocale(Context ctx) {
		// Locales are loaded from the manifest metadata first. If no locale is configured,
		// config.locale stays null.
		loadLocaleMetadata(ctx);
		// устанавливаем текущую локаль
		Configuration config = new Configuration();
		config.locale = currentLocale();
		ctx.getResources().updateConfiguration(config, null);
	}

	/*
	 * Берёт текущую локаль приложения: локаль по умолчанию, 
	 * иначе первую из поддерживаемых
	 */
	private static Locale currentLocale() {
		// loadLocaleMetadata rejects an empty list, so index 0 is present whenever the array is
		// non-null.
		assert supportedLocales == null || supportedLocales.length > 0;
		return defaultLocale!=null ? defaultLocale : 
			supportedLocales!=null ? supportedLocales[0] : null;
	}
	
	/*
	 * Загружает из метаданных Application в манифесте список поддерживаемых
	 * локалей (SUPPORTED_LOCALES) и локаль по умолчанию (DEFAULT_LOCALE).
	 * Локаль по умолчанию должна входить в список поддерживаемых.
	 * Результат кэшируется для пакета.
	 */
	private static void loadLocaleMetadata(Context ctx) {
		String packageName = ctx.getPackageName();
		// The cache is kept only after metadata is found, so without metadata the lookup repeats
		// on every call.
		if (cachedPackage==null || !cachedPackage.equals(packageName)) {
			supportedLocales = null;
			defaultLocale = null;
			try {
				ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
				Bundle meta = appInfo.metaData;
				if (meta!=null) {
					// берем метаданные по списку поддерживаемых локалей
					String supported = meta.getString("mobi.zenraria.ru.SUPPORTED_LOCALES"); 
					String it = meta.getString("mobi.zenraria.ru.DEFAULT_LOCALE");
					supportedLocales = LocaleUtils.parseLocales(supported);
					defaultLocale = LocaleUtils.parseLocale(it);
					if (supportedLocales!=null && supportedLocales.length == 0) 
						throw new IllegalArgumentException("Supported locales list is empty");
					// A default locale outside the supported list makes this throw
					// IllegalArgumentException, as does a missing package.
					if (defaultLocale!=null && !LocaleUtils.containsLocale(supportedLocales, defaultLocale))
						throw new IllegalArgumentException(String.format(
								"Default locale is \"%s\" not in list of supported locales \"%s\"", 
								it, supported));	
					cachedPackage = packageName;
				}
			} catch (PackageManager.NameNotFoundException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}
	
}
