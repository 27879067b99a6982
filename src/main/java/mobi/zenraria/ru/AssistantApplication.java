package mobi.zenraria.ru;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import java.io.File;
import java.util.Locale;

import mobi.zenraria.ru.analytics.StatService;
import mobi.zenraria.ru.notification.NotificationHelper;
import mobi.zenraria.ru.util.DeviceIdentifier;

/**
 * The application: holds the context for the static helpers, the device and version facts the
 * server calls send, and the process-wide flags.
 */
public class AssistantApplication extends Application {

    /**
     * Set in onCreate. The static getters dereference it, so calling them before that throws
     * NullPointerException.
     */
    private static AssistantApplication instance;

    /** Debug flag, from the debuggable flag of the package; tests may set it. */
    public static boolean debugMode;

    /** Picks the development API host in mobi.dorvaza.format.ApiRequest. */
    public static boolean DEBUG;

    /** The build carries its ad and offer services (the offer wall, the config's AdMob id): the gifts list comes from the server. */
    public static boolean adsEnabled = true;

    /** True once the character animations are loaded. */
    public static boolean characterLoaded;

    private static boolean active;

    private static long lastTimestamp;

    private static String installId;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The manifest's debuggable flag, set in debug builds.
        debugMode = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Copied once here; setting debugMode later leaves DEBUG unchanged.
        DEBUG = debugMode;
    }

    public static AssistantApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static boolean isTablet() {
        int size = getAppContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The size constants ascend, so both large and xlarge screens count as tablets. The mask
        // strips the other screenLayout bits.
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String getAppPackage() {
        return getAppContext().getPackageName();
    }

    private static PackageInfo getPackageInfo() {
        try {
            return getAppContext().getPackageManager().getPackageInfo(getAppPackage(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Callers then get "" and 0 rather than null.
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean isHoneycombMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    public static boolean isIceCreamOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isJellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isJellyBeanMr2OrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static void killApp() {
        // Kills the process at once; no lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Synchronized so that concurrent first calls compute the id only once.
     */
    public static synchronized String getInstallId() {
        if (installId == null) {
            installId = DeviceIdentifier.getDeviceId(getAppContext());
        }
        return installId;
    }

    /**
     * Per-group directory under the external files dir, created when missing.
     */
    public static File getExternalDir(String name) {
        File dir = new File(getAppContext().getExternalFilesDir(null), name);
        // mkdirs does nothing when the directory already exists; its result is not checked.
        dir.mkdirs();
        return dir;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getAppInfo() {
        // For example "<package>/1.2 (Android 4.4.2; <model>)"; an unknown version leaves nothing
        // between "/" and the space.
        return getAppPackage() + "/" + getVersionName() + " (Android " + getOsVersion() + "; "
                + getDeviceModel() + ")";
    }

    public static String getLocaleTag() {
        Locale locale = getAppContext().getResources().getConfiguration().locale;
        // Gives "ru-RU", or just "ru" when the locale has no country.
        return locale.getCountry().length() == 0 ? locale.getLanguage()
                : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static boolean isActive() {
        return active;
    }

    public static void setActive(boolean value) {
        active = value;
    }

    public static long getLastTimestamp() {
        return lastTimestamp;
    }

    public static void setLastTimestamp(long time) {
        lastTimestamp = time;
    }

    /**
     * Has the statistics service upload the queued events.
     */
    public static void reportPendingStats() {
        StatService.scheduleUpload();
    }

    /**
     * Called once a new session exists: registers the push token for it (again when forced).
     */
    public static void showPlayServicesNotification(boolean force) {
        NotificationHelper.refreshGcmRegistration(getAppContext(), force);
    }

    public static void launchStartActivity() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(getAppContext(), "mobi.zenraria.ru.ui.StartupActivity");
        // CLEAR_TOP finishes the activities above an existing StartupActivity. NEW_TASK is needed
        // because the start comes from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        getAppContext().startActivity(intent);
    }
}
