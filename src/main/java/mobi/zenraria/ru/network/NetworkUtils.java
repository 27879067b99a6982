/*
 * Queries Android's connectivity service for the active network and classifies it for the rest of
 * the app. isNetworkAvailable combines two checks. getNetworkType maps the active network to a
 * NetworkType. getRoamingState combines the network's roaming flag with the system data-roaming
 * setting. The logging methods dump network and Wi-Fi details only in debug mode, and they log any
 * exception raised while reading those details instead of throwing it.
 */
package mobi.zenraria.ru.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings.Secure;
import android.provider.Settings.SettingNotFoundException;
import android.telephony.TelephonyManager;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.util.TraceLog;

public class NetworkUtils {

    /**
     * True when some network is connected or connecting and it is not a roaming network with data
     * roaming switched off; roaming with data roaming allowed still counts as available.
     * getRoamingState only inspects a connected network, so a network that is still connecting
     * passes the roaming check.
     */
    public static boolean isNetworkAvailable() {
        return getNetworkType() != NetworkType.NO_NETWORK
                && getRoamingState() != RoamingState.ROAMING_DATA_DISABLED_NETWORK;
    }

    public static NetworkType getNetworkType() {
        final ConnectivityManager connecterMagipi = (ConnectivityManager) AssistantApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connecterMagipi.getActiveNetworkInfo();
        // In debug mode the same four network infos and Wi-Fi details as in logAllNetworks are
        // logged before classifying.
        if (AssistantApplication.debugMode) {
            logNetworkInfo(activeNetwork, "active");
            logNetworkInfo(connecterMagipi.getNetworkInfo(ConnectivityManager.TYPE_WIFI), "wifi");
            logNetworkInfo(connecterMagipi.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), "mobile");
            logNetworkInfo(connecterMagipi.getNetworkInfo(ConnectivityManager.TYPE_WIMAX), "wimax");
            logWifiDetails();
        }

        // A connecting network counts the same as a connected one. Only mobile networks are split
        // by subtype: GPRS and EDGE become 2G, and every other subtype, unknown included, becomes
        // 3G. Any non-mobile type, such as WiMAX or Ethernet, is reported as Wi-Fi.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                if (activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
                        || activeNetwork.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE) {
                    return NetworkType.MOBILE_2G_NETWORK;
                } else {
                    return NetworkType.MOBILE_3G_NETWORK;
                }
            } else {
                return NetworkType.WIFI_NETWORK;
            }
        }
        // Also the result when the service reports no active network at all.
        return NetworkType.NO_NETWORK;
    }

    /**
     * Logs without classifying anything, and does nothing outside debug mode.
     */
    public static void logAllNetworks() {
        if (AssistantApplication.debugMode) {
            final ConnectivityManager connecterMagipi = (ConnectivityManager) AssistantApplication.getAppContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            logNetworkInfo(connecterMagipi.getActiveNetworkInfo(), "active");
            logNetworkInfo(connecterMagipi.getNetworkInfo(ConnectivityManager.TYPE_WIFI), "wifi");
            logNetworkInfo(connecterMagipi.getNetworkInfo(ConnectivityManager.TYPE_MOBILE), "mobile");
            logNetworkInfo(connecterMagipi.getNetworkInfo(ConnectivityManager.TYPE_WIMAX), "wimax");
            logWifiDetails();
        }
    }

    /**
     * Reads the current Wi-Fi connection info and derives the detailed state from the supplicant
     * state before logging both.
     */
    public static void logWifiDetails() {
        if (AssistantApplication.debugMode) {
            try {
                final WifiManager wifiManager = (WifiManager) AssistantApplication.getAppContext().getSystemService(
                            Context.WIFI_SERVICE);
                WifiInfo info = wifiManager.getConnectionInfo();
                SupplicantState supState = info.getSupplicantState();
                NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(supState);
                
                TraceLog.debug(65536, "[WIFI DETAILS]"
                        , "STATE=", wifiManager.getWifiState()
                        , "info=", info
                        , "bssid=", info.getBSSID()
                        , "hssid=", info.getHiddenSSID()
                        , "ip=", info.getIpAddress()
                        , "linkspeed=", info.getLinkSpeed()
                        , "mac=", info.getMacAddress()
                        , "netId=", info.getNetworkId()
                        , "rssi=", info.getRssi()
                        , "ssid=", info.getSSID()
                        , "detailedState=", detailedState
                        , "supState=", supState);
            } catch (Exception excp) {
                TraceLog.logException(65536, excp);
            }
        }
    }

    /**
     * Null infos are skipped silently; getNetworkInfo returns null for a network type the device
     * does not support.
     */
    public static void logNetworkInfo(NetworkInfo info, final String tag) {
        if (info != null && AssistantApplication.debugMode) {
            try {
                DetailedState detailedState = info.getDetailedState();
                State state = info.getState();
                TraceLog.debug(65536, "[Network " + tag + "]",
                        info.getTypeName(), info.getSubtypeName(),
                        "state=", state.name(), "detState=", detailedState.name(),
                        "connected=", info.isConnected(),
                        "available=", info.isAvailable(),
                        "connectedOrConnecting=", info.isConnectedOrConnecting(),
                        "roaming=", info.isRoaming(),
                        "failover=", info.isFailover(),
                        "extra=", info.getExtraInfo(),
                        "reason=", info.getReason());
            } catch (Exception excp) {
                TraceLog.logException(65536, excp);
            }
        }
    }

    /**
     * Roaming is only considered for a connected active network, so having no active network, or
     * one that is not roaming, gives NO_ROAMING_NETWORK. For a roaming network the secure
     * data-roaming setting decides: a value above 0 gives ROAMING_DATA_ENABLED_NETWORK, while 0 or
     * a missing setting gives ROAMING_DATA_DISABLED_NETWORK.
     */
    public static RoamingState getRoamingState() {
        final Context appContext = AssistantApplication.getAppContext();
        final ConnectivityManager connecterMagipi = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connecterMagipi.getActiveNetworkInfo();

        boolean roaming = false;
        if (activeNetwork != null && activeNetwork.isConnected()) {
            roaming = activeNetwork.isRoaming();
        }
        RoamingState result = RoamingState.NO_ROAMING_NETWORK;
        if (roaming) {
            boolean roamingAllowed = false;
            try {
                roamingAllowed = Secure.getInt(appContext.getContentResolver(), Secure.DATA_ROAMING) > 0;
            } catch (SettingNotFoundException e) {
                roamingAllowed = false;
            }

            if (roamingAllowed) {
                result = RoamingState.ROAMING_DATA_ENABLED_NETWORK;
            } else {
                return RoamingState.ROAMING_DATA_DISABLED_NETWORK;
            }
        }
        return result;
    }

}
