/*
 * Lists the two static-map services that StaticMapUrl can address, each pairing an AppConfig key
 * with a built-in base URL, and getBaseUrl hands both to AppConfig.getServiceUrl to obtain the
 * address in use.
 */
package mobi.dorvaza.builtin.places;

import mobi.zenraria.ru.controller.AppConfig;

public enum MapProvider {
	GOOGLE(AppConfig.GOOGLE_MAP_URL, "http://maps.google.com/maps/api/staticmap?sensor=true"),
	YANDEX(AppConfig.YANDEX_MAP_URL, "http://static-maps.yandex.ru/1.x/?l=map");

	String baseUrl;
	final String preference;

	MapProvider(String preference, String baseUrl) {
		this.preference = preference;
		this.baseUrl = baseUrl;
	}

	String getBaseUrl() {
		return AppConfig.getInstance().getServiceUrl(preference, baseUrl);
	}
}
