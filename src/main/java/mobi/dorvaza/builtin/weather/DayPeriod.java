/*
 * Four parts of the day, each with an HH:mm start and end and the view ids for its icon and
 * temperature.
 */
package mobi.dorvaza.builtin.weather;

import mobi.zenraria.game.android.ru.R;

public enum DayPeriod {
    MORNING("05:00", "12:00", R.id.morning_icon, R.id.morning_temp),
    DAY("12:00", "17:00", R.id.day_icon, R.id.day_temp),
    EVENING("17:00", "23:59", R.id.evening_icon, R.id.evening_temp),
    NIGHT("00:00", "05:00", R.id.night_icon, R.id.night_temp);

    /**
     * WeatherData.getConditions compares these as strings, with the start inclusive and the end
     * exclusive.
     */
    final String startTime;
    final String endTime;
    final int iconRes;
    final int tempRes;

    private DayPeriod(String startTime, String endTime, int iconRes, int tempRes) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.iconRes = iconRes;
        this.tempRes = tempRes;
    }

}
