/*
 * Process-wide holder of the best last-known location, chosen with LocationUtils.isBetterThan.
 * getInstance keeps one instance for the caller's package under a shared lock and seeds it from
 * every provider's last fix. updateLocation then replaces the stored fix only with a better one.
 * The same lock guards both the instance and the stored location.
 */
package mobi.dorvaza.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

//-------------------------------------------------------------------------------------------------
// Location helper keeps the best last known location of the application
public final class LocationHelper
{
	//---------------------------------------------------------------------------------------------
	private static final Object lock = new Object();
	private static LocationHelper instance;

	//---------------------------------------------------------------------------------------------
	private String packageName;
	private Location location;

	//---------------------------------------------------------------------------------------------
	private LocationHelper(Context context)
	{
		// The package name is kept so that getInstance can tell whether this instance matches the
		// caller's context.
		this.packageName = context.getPackageName();

		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		// A provider may have no last fix; isBetterThan rejects a null, so only real fixes
		// compete.
		for (String provider : locationManager.getAllProviders()) {
            updateLocation(locationManager.getLastKnownLocation(provider));
		}
	}

	//---------------------------------------------------------------------------------------------
	public static LocationHelper getInstance(Context context)
	{
		synchronized (lock) {
			String packageName = context.getPackageName();
			if (instance == null || !instance.packageName.equals(packageName)) {
                // Recreate the helper when it was built for another package
                instance = new LocationHelper(context.getApplicationContext());
			}
			return instance;
		}
	}

	//---------------------------------------------------------------------------------------------
	public static Location getLastLocation(Context context)
	{
		return getInstance(context).getLocation();
	}

	//---------------------------------------------------------------------------------------------
	public Location getLocation()
	{
		synchronized (lock) { 
			return location;
		}
	}

	//---------------------------------------------------------------------------------------------
	public boolean updateLocation(Location location)
	{
		synchronized (lock) {
			// A fix more than two minutes newer wins, and one more than two minutes older loses;
			// otherwise accuracy decides. For example, a fix 30 s newer with 40 m accuracy against
			// 20 m is 20 m less accurate, so it wins only if it comes from the same provider.
			if (LocationUtils.isBetterThan(location, this.location)) {
				this.location = location;
                return true;
            }
            return false;
		}
	}
}
