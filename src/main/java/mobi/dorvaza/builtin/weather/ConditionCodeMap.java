/*
 * Maps each condition name to the numeric weather codes counted as that condition;
 * WeatherFormatter.matchesCondition checks a forecast's code against one of these lists.
 */
package mobi.dorvaza.builtin.weather;

import java.util.HashMap;

final class ConditionCodeMap extends HashMap<String, int[]> {
    ConditionCodeMap() {
        put("ConditionClear", new int[]{0, 100, 500});
        put("ConditionRain", new int[]{220, 221, 240, 310, 311, 320, 321, 410, 411, 420, 421, 430, 431, 440});
        put("ConditionCloudy", new int[]{200, 210, 211, 212, 300, 312, 400, 500, 600});
        put("ConditionSnow", new int[]{222, 312, 322, 412, 422, 432});
    }
}
