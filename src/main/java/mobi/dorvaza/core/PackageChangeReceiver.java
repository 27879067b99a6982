/*
 * Turns package broadcasts into Dispatcher calls. An added package is announced, a removed one is
 * dropped, and each changed component is dropped and then announced again. Any other action is
 * ignored.
 */
package mobi.dorvaza.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

//-------------------------------------------------------------------------------------------------
public class PackageChangeReceiver extends BroadcastReceiver
{
	//---------------------------------------------------------------------------------------------
	private Dispatcher dispatcher;

	//---------------------------------------------------------------------------------------------
	public PackageChangeReceiver(Dispatcher dispatcher)
	{
		this.dispatcher = dispatcher;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
			// The data URI of a package broadcast has the form package:name, so the
			// scheme-specific part is the bare package name: package:org.example.app gives
			// org.example.app.
			String packageName = intent.getData().getSchemeSpecificPart();
			dispatcher.notifyPackage(packageName);
		} else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
			String packageName = intent.getData().getSchemeSpecificPart();
			dispatcher.removePackage(packageName);
		} else if (action.equals(Intent.ACTION_PACKAGE_CHANGED)) {
			String packageName = intent.getData().getSchemeSpecificPart();
			String[] components = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_COMPONENT_NAME_LIST);
			// Each short component name in the extra is paired with the package name, so every
			// changed component is handled on its own.
			for (String component : components)	{
				ComponentName name = new ComponentName(packageName, component);
				dispatcher.removeComponent(name); // re-register the changed component
				dispatcher.notifyComponent(name);
			}
		}
	}
}
