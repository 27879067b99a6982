/*
 * Kinds of connection that NetworkUtils.getNetworkType reports for the active network.
 */
package mobi.zenraria.ru.network;

public enum NetworkType {
    NO_NETWORK, WIFI_NETWORK, MOBILE_2G_NETWORK, MOBILE_3G_NETWORK
}
