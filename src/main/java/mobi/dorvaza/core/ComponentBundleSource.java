package mobi.dorvaza.core;

import android.content.ComponentName;
import android.os.Bundle;

/**
 * Source of extra bundles associated with a given component, or of a global bundle.
 */
public interface ComponentBundleSource
{
	/**
	 * Retrieves a bundle associated with the given component, or a global bundle if component passed is null.
	 * 
	 * @param component the component, or null for global bundle
	 * @return data bundle associated with the given component
	 */
	Bundle getBundle(ComponentName component);
}
