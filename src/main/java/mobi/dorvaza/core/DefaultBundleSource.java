package mobi.dorvaza.core;

import android.content.ComponentName;
import android.os.Bundle;

/** An abstract extra bundle source that only provides a global bundle */
public abstract class DefaultBundleSource implements ComponentBundleSource
{
	@Override
	public final Bundle getBundle(ComponentName component)
	{
		// Component-specific lookups always return null, so only the global bundle is ever
		// supplied.
		return component == null ? getDefaultBundle() : null;
	}
	
	/**
	 * Returns the global bundle.
	 * 
	 * @return global bundle to be used for every agent
	 */
	protected abstract Bundle getDefaultBundle();
}
