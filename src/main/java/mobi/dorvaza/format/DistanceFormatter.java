/*
 * Formats a distance in meters as text: in meters below a threshold from resources, and in
 * kilometers from it on. refreshStrings loads the format strings and the threshold from resources
 * and caches them in static fields until the context's package name changes. Distances between
 * coordinates come from Location.distanceBetween.
 */
package mobi.dorvaza.format;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;

import mobi.zenraria.game.android.ru.R;

/**
 * Форматирует расстояние в строку
 */
public class DistanceFormatter {
	/**
	 * One shared output buffer; distanceBetween writes the distance into element 0.
	 */
	private static final float[] results = new float[1];
	
	private static int farMultiplier; 
	private static String meterFormat, kilometerFormat, unknownText;
	
	private static String cachedPackage;
	
	// "1200 м" или "21 км"
	public static CharSequence formatDistance(Context ctx, double meters) {
		refreshStrings(ctx);
		// Values of farMultiplier meters or more are divided by it before the kilometer format is
		// applied.
		return meters < farMultiplier ?
				String.format(meterFormat, meters) :
				String.format(kilometerFormat, meters/farMultiplier);
	} 
	
	// "1200 м" или "21 км" или "неизвестно" 
	public static CharSequence formatDistanceFrom(Context ctx, Location from, double lat, double lon) {
		// Refreshed here too because unknownText is returned when from is null, without reaching
		// formatDistance.
		refreshStrings(ctx);
		return from==null ?
				unknownText :
				formatDistanceBetween(ctx, from.getLatitude(), from.getLongitude(), lat, lon); 
	}
	
	// "1200 м" или "21 км"
	public static CharSequence formatDistanceBetween(Context ctx, double fLat, double fLon, double tLat, double tLon) {
		float meters = distanceMeters(fLat, fLon, tLat, tLon);
		return formatDistance(ctx, meters);
	}

	// вспомогательный метод, расчитывает расстояние в метрах 
	public static float distanceMeters(double fLat, double fLon, double tLat, double tLon) {
		Location.distanceBetween(fLat, fLon, tLat, tLon, results);
		return results[0];
	}
	
	/*
	 * Обновляет свойства для форматирования строк с расстоянием. 
	 */
	private static void refreshStrings(Context ctx) {
		String packageName = ctx.getPackageName();
		// A null package name always forces a reload.
		if (packageName == null || cachedPackage == null || 
				!packageName.equals(cachedPackage)) {
			cachedPackage = packageName;
			Resources res = ctx.getResources();
			farMultiplier = res.getInteger(R.integer.distance_far_multiplier);
			meterFormat = ctx.getString(R.string.distance_m_fmt);
			kilometerFormat = ctx.getString(R.string.distance_km_fmt);
			unknownText = ctx.getString(R.string.distance_unknown);
		}
	}
	
}
