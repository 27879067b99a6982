/*
 * The config file, reached through ConfigPrefsHolder, holds free-form string preferences and the
 * last config check date, all written with commit. The other persisted values live in the generic
 * file through GenericPrefsHolder, some written with apply and some with commit. The last config
 * URL, version and hash live only in static fields and are never written to either file. Download
 * flags and the speech switch are cached in static fields after their first read or write, with -1
 * and null marking a value not yet loaded.
 */
package mobi.zenraria.ru.util;

import android.content.Context;
import android.content.SharedPreferences;

import mobi.zenraria.ru.AssistantApplication;

/**
 * Static accessors for two preference files: "config" and "generic". Every stored key carries the
 * "mobi.zenraria.ru.preferences." prefix.
 */
public class Prefs
{
    private static String lastConfigUrl, lastConfigVersion, lastConfigHash;
    private static int downloadFlags = -1;
    private static Boolean speechEnabled;

    private static SharedPreferences getConfigPrefs()
    {
        return ConfigPrefsHolder.configPrefs;
    }

    public static String getPreference(String key, String defaultValue)
    {
        // The caller's key gets the common prefix, so key "X" is stored as
        // "mobi.zenraria.ru.preferences.X".
        return getConfigPrefs().getString("mobi.zenraria.ru.preferences." + key, defaultValue);
    }

    public static String getPreferenceFromContext(Context context, String key, String defaultValue)
    {
        // Opens the same config file by name through the supplied context instead of the holder,
        // so it does not call AssistantApplication.getAppContext().
        return context.getSharedPreferences("mobi.zenraria.ru.config", Context.MODE_PRIVATE).getString("mobi.zenraria.ru.preferences." + key, defaultValue);
    }

    public static void setPreference(String key, String value)
    {
        SharedPreferences.Editor editor = getConfigPrefs().edit();
        editor.putString("mobi.zenraria.ru.preferences." + key, value);
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        editor.commit();
    }

    public static void setLastConfigCheckDate(long date)
    {
        SharedPreferences.Editor editor = getConfigPrefs().edit();
        editor.putLong("mobi.zenraria.ru.preferences.LAST_CONFIG_CHECK_DATE", date);
        editor.commit();
    }

    public static long getLastConfigCheckDate()
    {
        // Returns 0 when no check date was ever stored.
        return getConfigPrefs().getLong("mobi.zenraria.ru.preferences.LAST_CONFIG_CHECK_DATE", 0);
    }

    public static String getLastConfigUrl()
    {
        // Held in memory only; null until set in this process.
        return lastConfigUrl;
    }

    public static void setLastConfigUrl(String lastConfigUrl)
    {
        Prefs.lastConfigUrl = lastConfigUrl;
    }

    public static String getLastConfigVersion()
    {
        return lastConfigVersion;
    }

    public static void setLastConfigVersion(String lastConfigVersion)
    {
        Prefs.lastConfigVersion = lastConfigVersion;
    }

    public static String getLastConfigHash()
    {
        return lastConfigHash;
    }

    public static void setLastConfigHash(String lastConfigHash)
    {
        Prefs.lastConfigHash = lastConfigHash;
    }

    public static SharedPreferences getGenericPrefs()
    {
        return GenericPrefsHolder.genericPrefs;
    }

    public static int getAccountState()
    {
        // Returns 0 when no account state was stored.
        return getGenericPrefs().getInt("mobi.zenraria.ru.preferences.PREF_ACCOUNT_STATE", 0);
    }

    public static void setFullEnergyTime(long time)
    {
        SharedPreferences.Editor editor = getGenericPrefs().edit();
        editor.putLong("mobi.zenraria.ru.preferences.PREF_FULL_ENERGY_TIME", time);
        editor.apply();
    }

    public static long getFullEnergyTime()
    {
        // When unset, returns the time of this call rather than a fixed default.
        return getGenericPrefs().getLong("mobi.zenraria.ru.preferences.PREF_FULL_ENERGY_TIME", System.currentTimeMillis());
    }

    public static void setAccountState(int state)
    {
        SharedPreferences.Editor editor = getGenericPrefs().edit();
        editor.putInt("mobi.zenraria.ru.preferences.PREF_ACCOUNT_STATE", state);
        // apply updates the in-memory copy at once and writes to disk in the background.
        editor.apply();
    }

    public static void setFirstLaunch(boolean firstLaunch)
    {
        SharedPreferences.Editor editor = getGenericPrefs().edit();
        editor.putBoolean("mobi.zenraria.ru.preferences.FIRST_LAUNCH", firstLaunch);
        editor.apply();
    }

    public static boolean isFirstLaunch()
    {
        // Defaults to true until setFirstLaunch(false) is stored.
        return getGenericPrefs().getBoolean("mobi.zenraria.ru.preferences.FIRST_LAUNCH", true);
    }

    public static void setAccessToken(String accessToken)
    {
        SharedPreferences.Editor editor = getGenericPrefs().edit();
        editor.putString("mobi.zenraria.ru.preferences.ACCESS_TOKEN", accessToken);
        editor.apply();
    }

    public static String getAccessToken()
    {
        // Returns null when no token is stored.
        return getGenericPrefs().getString("mobi.zenraria.ru.preferences.ACCESS_TOKEN", null);
    }

    public static void setDefaultConfiguration(String defaultConfiguration)
    {
        SharedPreferences.Editor editor = getGenericPrefs().edit();
        editor.putString("mobi.zenraria.ru.preferences.PREF_DEFAULT_CONFIGURATION", defaultConfiguration);
        editor.commit();
    }

    public static String getDefaultConfiguration()
    {
        // Returns null when never set.
        return getGenericPrefs().getString("mobi.zenraria.ru.preferences.PREF_DEFAULT_CONFIGURATION", null);
    }

    public static void setDownloadFlags(int downloadFlags, boolean applyAsync)
    {
        SharedPreferences.Editor editor = getGenericPrefs().edit();
        editor.putInt("mobi.zenraria.ru.preferences.PREF_DOWNLOAD_FLAGS", downloadFlags);
        // The cache changes before the write finishes, so getDownloadFlags sees the new value
        // immediately.
        Prefs.downloadFlags = downloadFlags;
        if(applyAsync)
            editor.apply();
        else
            editor.commit();
    }

    public static int getDownloadFlags()
    {
        // -1 marks a value not yet loaded and the stored default is 1; if -1 itself is stored,
        // every call rereads the file.
        if(downloadFlags == -1)
            downloadFlags = getGenericPrefs().getInt("mobi.zenraria.ru.preferences.PREF_DOWNLOAD_FLAGS", 1);
        return downloadFlags;
    }

    public static void setSpeechEnabled(boolean enabled, boolean applyAsync)
    {
        SharedPreferences.Editor editor = getGenericPrefs().edit();
        editor.putBoolean("mobi.zenraria.ru.preferences.SPEECH", enabled);
        speechEnabled = enabled;
        if(applyAsync)
            editor.apply();
        else
            editor.commit();
    }

    public static boolean isSpeechEnabled()
    {
        // null marks a value not yet loaded; speech defaults to on.
        if(speechEnabled == null)
            speechEnabled = getGenericPrefs().getBoolean("mobi.zenraria.ru.preferences.SPEECH", true);
        return speechEnabled;
    }

    public static void setInApp(boolean set)
    {
        // Always writes synchronously.
        setInAppFlag(set, false);
    }

    public static void setInAppFlag(boolean set, boolean async)
    {
        SharedPreferences.Editor editor = getGenericPrefs().edit();
        editor.putBoolean("mobi.zenraria.ru.preferences.IN_APP", set);
        if(async)
            editor.apply();
        else
            editor.commit();
    }

    public static boolean isInApp()
    {
        return getGenericPrefs().getBoolean("mobi.zenraria.ru.preferences.IN_APP", false);
    }

    public static String getGcmRegistrationId()
    {
        // Returns an empty string when never set, unlike the null defaults of the token and the
        // default configuration.
        return getGenericPrefs().getString("mobi.zenraria.ru.preferences.PREF_GCM_REGISTRATION_ID", "");
    }

    public static void setGcmRegistrationId(String registrationId)
    {
        SharedPreferences.Editor editor = getGenericPrefs().edit();
        editor.putString("mobi.zenraria.ru.preferences.PREF_GCM_REGISTRATION_ID", registrationId);
        // The app version code is stored with the ID, so getGcmRegistrationIdVersion reports which
        // build saved it, or 0 if none did.
        editor.putInt("mobi.zenraria.ru.preferences.PREF_GCM_REGISTRATION_ID_VERSION", AssistantApplication.getVersionCode());
        editor.apply();
    }

    public static int getGcmRegistrationIdVersion()
    {
        return getGenericPrefs().getInt("mobi.zenraria.ru.preferences.PREF_GCM_REGISTRATION_ID_VERSION", 0);
    }

    public static String getAppVersionName()
    {
        return getGenericPrefs().getString("mobi.zenraria.ru.preferences.PREF_APP_VERSION_NAME", "");
    }

    public static void setAppVersionName(String appVersionName)
    {
        SharedPreferences.Editor editor = getGenericPrefs().edit();
        editor.putString("mobi.zenraria.ru.preferences.PREF_APP_VERSION_NAME", appVersionName);
        editor.apply();
    }
}
