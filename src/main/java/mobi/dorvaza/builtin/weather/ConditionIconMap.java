/*
 * Maps numeric weather codes to three drawable ids, one per ForecastLayout in ordinal order, which
 * getIcon picks by index. Keys 0, 200, 300 and 420 also serve as the range fallbacks in getIcon;
 * the other keys give the snow icons to specific codes.
 */
package mobi.dorvaza.builtin.weather;

import java.util.LinkedHashMap;

import mobi.zenraria.game.android.ru.R;

final class ConditionIconMap extends LinkedHashMap<Integer, Integer[]> {

    ConditionIconMap() {
        // Each array must keep the order BigDay, MediumDay, MediumList, since getIcon indexes it
        // by layout ordinal and a missing slot would throw.
        put(0, new Integer[]{R.drawable.ic_weather_clear_day, R.drawable.ic_weather_clear_day_w, R.drawable.ic_weather_clear_day_small});
        put(200, new Integer[]{R.drawable.ic_weather_cloudy_day, R.drawable.ic_weather_cloudy_day_w, R.drawable.ic_weather_cloudy_day_small});
        put(300, new Integer[]{R.drawable.ic_weather_very_cloudy, R.drawable.ic_weather_very_cloudy_w, R.drawable.ic_weather_very_cloudy_small});
        put(420, new Integer[]{R.drawable.ic_weather_rain, R.drawable.ic_weather_rain_w, R.drawable.ic_weather_rain_small});
        // 212 has its own entry so it gets the snow icons rather than the key-200 fallback that
        // other 2xx codes get.
        put(212, new Integer[]{R.drawable.ic_weather_snow, R.drawable.ic_weather_snow_w, R.drawable.ic_weather_snow_small});
        put(222, new Integer[]{R.drawable.ic_weather_snow, R.drawable.ic_weather_snow_w, R.drawable.ic_weather_snow_small});
        put(312, new Integer[]{R.drawable.ic_weather_snow, R.drawable.ic_weather_snow_w, R.drawable.ic_weather_snow_small});
        put(322, new Integer[]{R.drawable.ic_weather_snow, R.drawable.ic_weather_snow_w, R.drawable.ic_weather_snow_small});
        put(412, new Integer[]{R.drawable.ic_weather_snow, R.drawable.ic_weather_snow_w, R.drawable.ic_weather_snow_small});
        put(422, new Integer[]{R.drawable.ic_weather_snow, R.drawable.ic_weather_snow_w, R.drawable.ic_weather_snow_small});
        put(432, new Integer[]{R.drawable.ic_weather_snow, R.drawable.ic_weather_snow_w, R.drawable.ic_weather_snow_small});
    }
}
