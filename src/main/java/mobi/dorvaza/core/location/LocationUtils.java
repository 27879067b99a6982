package mobi.dorvaza.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

//-------------------------------------------------------------------------------------------------
public final class LocationUtils
{
	//---------------------------------------------------------------------------------------------
	public static boolean isLocationEnabled(Context context) 		 
    {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// True if either the network or the GPS provider is enabled. Other providers are not
		// consulted.
		boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return networkEnabled || gpsEnabled;
    }
	
	//---------------------------------------------------------------------------------------------
	public static boolean isUsable(Location location)
	{
		// Usable means at most 300000 ms (five minutes) old and accuracy under 50 metres.
		return isFreshAndAccurate(location, 300000L, 50.0F);
	}
	
	//---------------------------------------------------------------------------------------------
	public static boolean isFreshAndAccurate(Location location, long freshTime, float desiredAccuracy)
	{
		return isFresh(location, freshTime) && isWithinAccuracy(location, desiredAccuracy);
	}
		
	//---------------------------------------------------------------------------------------------
	public static boolean isRecent(Location location)
	{
		return isFresh(location, 300000L);
	}
	
	//---------------------------------------------------------------------------------------------
	public static boolean isAccurateEnough(Location location)
	{
		return isWithinAccuracy(location, 50.0F);
	}

	//---------------------------------------------------------------------------------------------
	public static boolean isFresh(Location location, long freshTime)
	{
		// The fix must be strictly newer than now minus freshTime. With freshTime 300000 and now
		// at 1000000 ms, a fix at 700000 is stale and one at 700001 is fresh.
		return location.getTime() > System.currentTimeMillis() - freshTime;
	}

	//---------------------------------------------------------------------------------------------
	private static boolean isWithinAccuracy(Location location, float desiredAccuracy)
	{
		// Accuracy is in metres. A location without accuracy reports 0, so it always passes.
		return location.getAccuracy() < desiredAccuracy;
	}

	//---------------------------------------------------------------------------------------------
	protected static boolean isBetterThan(Location location, Location currentLocation)
	{
		// A null candidate never wins, and any candidate beats an empty cache.
		if (location == null) {
			return false;
		}

		if (currentLocation == null) {
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = location.getTime() - currentLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > 120000L;
		boolean isSignificantlyOlder = timeDelta < -120000L;
		boolean isNewer = timeDelta > 0;

		// If it's been more than two minutes since the current location, use the new location
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than two minutes older, it must be worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (location.getAccuracy() - currentLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > 200;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = TextUtils.equals(location.getProvider(), currentLocation.getProvider());

		// Determine location quality using a combination of timeliness and accuracy
		return isMoreAccurate 
				|| isNewer && !isLessAccurate 
				|| isNewer && !isSignificantlyLessAccurate && isFromSameProvider;
	}
}
