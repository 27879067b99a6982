/*
 * Outcome of NetworkUtils.getRoamingState: not roaming, or roaming with data roaming allowed or
 * disallowed.
 */
package mobi.zenraria.ru.network;

public enum RoamingState {
    NO_ROAMING_NETWORK, ROAMING_DATA_ENABLED_NETWORK, ROAMING_DATA_DISABLED_NETWORK
}
