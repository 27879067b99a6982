/*
 * Holds two WeatherData values named current and previous with a Date in final fields; it has no
 * logic.
 */
package mobi.dorvaza.builtin.weather;

import mobi.dorvaza.client.model.Date;

class WeatherDatePair {
    public final WeatherData current;
    public final WeatherData previous;
    public final Date date;

    WeatherDatePair(WeatherData current, WeatherData previous, Date date) {
        this.current = current;
        this.previous = previous;
        this.date = date;
    }
}
