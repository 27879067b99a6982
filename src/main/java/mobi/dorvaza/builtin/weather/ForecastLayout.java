/*
 * Icon size variants; each ordinal indexes a ConditionIconMap drawable array.
 */
package mobi.dorvaza.builtin.weather;

public enum ForecastLayout {
    BigDay, MediumDay, MediumList
}
