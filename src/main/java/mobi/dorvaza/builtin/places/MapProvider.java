package mobi.dorvaza.builtin.places;

public enum MapProvider {
	/**
	 * Base URLs already hold a query parameter, so built URLs only append more.
	 */
	GOOGLE("http://maps.google.com/maps/api/staticmap?sensor=true"),
	YANDEX("http://static-maps.yandex.ru/1.x/?l=map");

	String baseUrl;

	MapProvider(String baseUrl) {
		this.baseUrl = baseUrl;
	}
}
