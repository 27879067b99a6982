/*
 * Empty class with no fields, constructors or methods of its own.
 */
package mobi.dorvaza.builtin.weather;

class WeatherNoop {
}
