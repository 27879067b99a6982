/*
 * Reads the installed package's version code from the package manager.
 */
package mobi.dorvaza.format;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Facts about the installed package.
 */
public final class DeviceInfo {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found under its own name, this returns 0 instead of throwing.
            return 0;
        }
    }
}
