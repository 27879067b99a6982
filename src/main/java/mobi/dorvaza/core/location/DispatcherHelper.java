/*
 * Default bundle source that supplies the cached best location under a fixed location key. The
 * location comes from a LocationHelper, by default the shared instance for the context's package.
 */
package mobi.dorvaza.core.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import mobi.dorvaza.core.DefaultBundleSource;

//-------------------------------------------------------------------------------------------------
public class DispatcherHelper extends DefaultBundleSource
{
    //---------------------------------------------------------------------------------------------
    private final LocationHelper locationCache;

    //---------------------------------------------------------------------------------------------
    private final Bundle bundle = new Bundle();

    //---------------------------------------------------------------------------------------------
    public DispatcherHelper(LocationHelper locationCache)
    {
        this.locationCache = locationCache;
    }

    //---------------------------------------------------------------------------------------------
    public DispatcherHelper(Context context)
    {
        this(LocationHelper.getInstance(context));
    }

	//---------------------------------------------------------------------------------------------
	@Override
    protected Bundle getDefaultBundle()
	{
		// The same Bundle instance is returned on every call. Each call overwrites the previous
		// location in it, so every caller sees the latest value, and a null location is stored as
		// null.
		Location location = locationCache.getLocation();
		bundle.putParcelable("mobi.dorvaza.cookie.LOCATION", location);
		return bundle;
	}
}
