/*
 * Builds the URL of a static map picture centred on a place with a marker on it, in the query
 * syntax of the chosen provider. The constructor takes the size and sets the centre from the
 * place, setZoom optionally adds a zoom, and buildUrl assembles the parameters.
 */
package mobi.dorvaza.builtin.places;

import android.net.Uri;

public class StaticMapUrl {

	public static final MapProvider defaultProvider = MapProvider.GOOGLE;

	private Place place;
	private double centerLat;
	private double centerLng;
	private MapProvider provider = defaultProvider;
	/**
	 * Zero means unset; only a positive zoom is written into the URL.
	 */
	private int zoom;
	private int width;
	private int height;

	public StaticMapUrl(Place place, int width, int height){
		this.place = place;
		this.width = width;
		this.height = height;
		setCenter(place.latitude, place.longitude);
	}

	public StaticMapUrl setCenter(double lat, double lng){
		centerLat = lat;
		centerLng = lng;
		return this;
	}

	public StaticMapUrl setZoom(int zoom){
		this.zoom = zoom;
		return this;
	}

	/**
	 * Starts from the provider's configured base URL and appends centre, size and marker in that
	 * provider's format. For a 650 by 295 picture, Yandex gets size=650,295 and Google gets
	 * size=650x295.
	 */
	public String buildUrl(){

		Uri.Builder builder = Uri.parse(provider.getBaseUrl())
				.buildUpon();

		switch (provider){
		case YANDEX:
			// Yandex expects longitude first
			builder.appendQueryParameter("ll", "" + centerLng + ',' + centerLat)
					.appendQueryParameter("size", width + "," + height)
					.appendQueryParameter("pt", place.longitude + "," + place.latitude + ",pm2bll");

			if (zoom > 0){
				builder.appendQueryParameter("z", "" + zoom);
			}
			break;
		case GOOGLE:
			builder.appendQueryParameter("center", "" + centerLat + ',' + centerLng)
					.appendQueryParameter("size", width + "x" + height)
					.appendQueryParameter("markers", place.latitude + "," + place.longitude);

			if (zoom > 0){
				builder.appendQueryParameter("zoom", "" + zoom);
			}
			break;
		}

		
		return builder.build().toString();
	}

	public static StaticMapUrl create(Place place, int width, int height){
		return new StaticMapUrl(place, width, height);
	}
}
