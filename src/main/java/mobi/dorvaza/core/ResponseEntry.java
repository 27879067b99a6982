/*
 * Holds the extras that one component returned for a URI, split into global, package and component
 * levels, together with the destination scope the response names. The constructor merges each
 * level with the same level of a previous entry, and the new values override the old ones.
 * getExtras layers global, then package, then component extras, so the narrowest level wins a key
 * conflict. Levels recorded for a different package or component contribute nothing.
 */
package mobi.dorvaza.core;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Scope;

/**
 * Wrapper class which represents response data from specific component.
 */
public final class ResponseEntry
{
    private final Uri uri;
    private final Scope scope;
    private final Bundle globalExtras;
    private final HashMap<String, Bundle> packageExtras;
    private final HashMap<ComponentName, Bundle> componentExtras;

    public ResponseEntry(ResponseEntry lhs, Response response)
    {
        uri = response.getUri();
        scope = response.getDestination();

        ComponentName component = response.getComponent();
        String packageName = component.getPackageName();

        Bundle global = response.getBundle(7);
        Bundle pkg = response.getBundle(3);
        Bundle leaf = response.getBundle(0);

        if (lhs != null)
        {
            Bundle oldGlobal = lhs.globalExtras;
            Bundle oldPackage = lhs.packageExtras.get(packageName);
            Bundle oldLeaf = lhs.componentExtras.get(component);
            global = ResponseStore.mergeBundles(oldGlobal, global);
            pkg = ResponseStore.mergeBundles(oldPackage, pkg);
            leaf = ResponseStore.mergeBundles(oldLeaf, leaf);
        }

        globalExtras = global;

        packageExtras = new HashMap<String, Bundle>();
        // Only the responding package and component are keyed, so an entry holds at most one
        // package bundle and one component bundle, and either may be null.
        packageExtras.put(packageName, pkg);

        componentExtras = new HashMap<ComponentName, Bundle>();
        componentExtras.put(component, leaf);
    }

    public Bundle getExtras(ComponentName component)
    {
        String packageName = component.getPackageName();
        Bundle pkg = packageExtras.get(packageName);
        Bundle leaf = componentExtras.get(component);
        return ResponseStore.mergeAll(globalExtras, pkg, leaf);
    }

    public Scope getScope()
    {
        return scope;
    }
}
