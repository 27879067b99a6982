/*
 * Turns weather codes and WeatherData into icons, condition tests, localized text and display
 * temperatures. Each path starts with parseCode, whose int result then keys the icon map, the
 * condition-name lists or the string-resource switch. The day and range methods build on
 * getConditionText and on temperature values to fill speech string resources. The two lookup maps
 * are static and shared, built once when the class loads.
 */
package mobi.dorvaza.builtin.weather;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mobi.dorvaza.client.model.Date;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;

public class WeatherFormatter {

    /**
     * Shared by every caller; nothing in this class writes to these maps after construction.
     */
    private static Map<Integer, Integer[]> iconsByCode = new ConditionIconMap();
    private static Map<String, int[]> codesByCondition = new ConditionCodeMap();

    /**
     * Drops the first character and parses the rest as a decimal int, e.g. "x420" gives 420; a
     * rest that is not an integer throws NumberFormatException.
     */
    public static int parseCode(final String weatherCode) {
        return Integer.parseInt(weatherCode.substring(1));
    }

    public static int getIcon(final String weatherCode, final ForecastLayout layout) {
        final int code = parseCode(weatherCode);
        Integer[] iconGroup = iconsByCode.get(code);
        // With no exact entry, falls back by range: 0 to 199 uses key 0, 200 to 299 key 200, 300
        // to 419 key 300, and anything else, including negatives and 440, key 420. For example 410
        // has no entry and lands in the key-300 group.
        if (iconGroup == null) {
            if (code >= 0 && code < 200) {
                iconGroup = iconsByCode.get(0);
            } else if (code >= 200 && code < 300) {
                iconGroup = iconsByCode.get(200);
            } else if (code >= 300 && code < 420) {
                iconGroup = iconsByCode.get(300);
            } else {
                iconGroup = iconsByCode.get(420);
            }
        }
        // Layout ordinal picks the size variant: BigDay 0, MediumDay 1, MediumList 2.
        return iconGroup[layout.ordinal()];
    }

    /**
     * cond must be a ConditionCodeMap key; any other name yields null codes and the loop throws
     * NullPointerException. A code may sit in several lists, e.g. 312 matches both ConditionCloudy
     * and ConditionSnow.
     */
    public static boolean matchesCondition(final String cond, final WeatherData weather) {
        final int[] codes = codesByCondition.get(cond);
        // Uses the current conditions when present, the same choice as
        // WeatherData.getConditionCode.
        final int condCode = parseCode(weather.current == null ? weather.conditionCode : weather.current.conditionCode);
        boolean match = false;
        for (int c : codes) {
            if (c == condCode) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * Stops at the first matching day; an empty list gives false.
     */
    public static boolean anyMatchesCondition(final String cond, final List<WeatherData> weather) {
        boolean match = false;
        for (final WeatherData w : weather) {
            if (matchesCondition(cond, w)) {
                match = true;
                break;
            }
        }
        return match;
    }

    /**
     * Returns null for any code without a case, such as 500 or 600.
     */
    public static String getConditionText(final Context context, final String weatherCode) {
        String result = null;
        switch (parseCode(weatherCode)) {
            case 0:
                result = context.getString(R.string.weather_condition_000);
                break;
            case 100:
                result = context.getString(R.string.weather_condition_100);
                break;
            case 200:
                result = context.getString(R.string.weather_condition_200);
                break;
            case 210:
                result = context.getString(R.string.weather_condition_210);
                break;
            case 211:
                result = context.getString(R.string.weather_condition_211);
                break;
            case 212:
                result = context.getString(R.string.weather_condition_212);
                break;
            case 220:
                result = context.getString(R.string.weather_condition_220);
                break;
            case 221:
                result = context.getString(R.string.weather_condition_221);
                break;
            case 222:
                result = context.getString(R.string.weather_condition_222);
                break;
            case 240:
                result = context.getString(R.string.weather_condition_240);
                break;
            case 300:
                result = context.getString(R.string.weather_condition_300);
                break;
            case 310:
                result = context.getString(R.string.weather_condition_310);
                break;
            case 311:
                result = context.getString(R.string.weather_condition_311);
                break;
            case 312:
                result = context.getString(R.string.weather_condition_312);
                break;
            case 320:
                result = context.getString(R.string.weather_condition_320);
                break;
            case 321:
                result = context.getString(R.string.weather_condition_321);
                break;
            case 322:
                result = context.getString(R.string.weather_condition_322);
                break;
            case 340:
                result = context.getString(R.string.weather_condition_340);
                break;
            case 400:
                result = context.getString(R.string.weather_condition_400);
                break;
            case 410:
                result = context.getString(R.string.weather_condition_410);
                break;
            case 411:
                result = context.getString(R.string.weather_condition_411);
                break;
            case 412:
                result = context.getString(R.string.weather_condition_412);
                break;
            case 420:
                result = context.getString(R.string.weather_condition_420);
                break;
            case 421:
                result = context.getString(R.string.weather_condition_421);
                break;
            case 422:
                result = context.getString(R.string.weather_condition_422);
                break;
            case 430:
                result = context.getString(R.string.weather_condition_430);
                break;
            case 431:
                result = context.getString(R.string.weather_condition_431);
                break;
            case 432:
                result = context.getString(R.string.weather_condition_432);
                break;
            case 440:
                result = context.getString(R.string.weather_condition_440);
                break;
        }
        return result;
    }

    /**
     * Uses the current conditions' code when present, but the day's min and max through
     * getTemperatureText. The month name comes from the app-wide locale rather than the passed
     * context.
     */
    public static String getDayForecastText(final Context context, final WeatherData weather) {
        final Date d = new Date(weather.date);
        final String condText = getConditionText(context, weather.getConditionCode());
        final SimpleDateFormat monthFormat =  new SimpleDateFormat("MMMM",
                AssistantApplication.getAppContext().getResources().getConfiguration().locale);
        final Calendar c = Calendar.getInstance(AssistantApplication.getAppContext().getResources().getConfiguration().locale);
        c.setTimeInMillis(weather.date);

        // Today's text omits the date; other days pass the day number from Date and the full month
        // name.
        return d.isToday()
                ? context.getString(R.string.speech_weather_single_today, weather.location, condText, weather.getTemperatureText())
                : context.getString(R.string.speech_weather_single, d.day, monthFormat.format(c.getTime()), weather.location, condText,
                weather.getTemperatureText());
    }

    /**
     * Summarizes a list of days in one sentence: the spread of daily highs, the spread of daily
     * lows and the most frequent condition code. The list must be non-empty, since maxCondition
     * would stay null and weather.get(0) would throw.
     */
    public static String getRangeForecastText(final Context context, final List<WeatherData> weather) {
        final Map<String, Integer> commonConditions = new HashMap<String, Integer>();
        // M tracks the daily minimum temperatures and D the daily maximum ones; each bound starts
        // at the opposite extreme so the first day sets both.
        int minTempM = Integer.MAX_VALUE;
        int maxTempM = Integer.MIN_VALUE;
        int minTempD = Integer.MAX_VALUE;
        int maxTempD = Integer.MIN_VALUE;
        for (final WeatherData w : weather) {
            if (w.maxTemp > maxTempD) {
                maxTempD = w.maxTemp;
            }
            if (w.maxTemp < minTempD) {
                minTempD = w.maxTemp;
            }
            if (w.minTemp > maxTempM) {
                maxTempM = w.minTemp;
            }
            if (w.minTemp < minTempM) {
                minTempM = w.minTemp;
            }
            // Counts the day condition codes only; current conditions are not consulted here.
            final Integer count = commonConditions.get(w.conditionCode);
            if (count == null) {
                commonConditions.put(w.conditionCode, 1);
            } else {
                commonConditions.put(w.conditionCode, count + 1);
            }
        }
        String maxCondition = null;
        int maxCount = 0;
        // Strict greater-than keeps the first code to reach the top count, and HashMap iteration
        // order decides which one that is on a tie.
        for (final String c : commonConditions.keySet()) {
            final int count = commonConditions.get(c);
            if (count > maxCount) {
                maxCondition = c;
                maxCount = count;
            }
        }
        final String condition = getConditionText(context, maxCondition);
        String minTempMStr = "";
        // Positive values get a plus sign; zero and negatives print as is, e.g. 0 gives "0" and -4
        // gives "-4".
        if (minTempM > 0) {
            minTempMStr = "+" + minTempM;
        } else {
            minTempMStr = "" + minTempM;
        }
        String maxTempMStr = "";
        if (maxTempM > 0) {
            maxTempMStr = "+" + maxTempM;
        } else {
            maxTempMStr = "" + maxTempM;
        }
        String minTempDStr = "";
        if (minTempD > 0) {
            minTempDStr = "+" + minTempD;
        } else {
            minTempDStr = "" + minTempD;
        }
        String maxTempDStr = "";
        if (maxTempD > 0) {
            maxTempDStr = "+" + maxTempD;
        } else {
            maxTempDStr = "" + maxTempD;
        }
        // Equal bounds print once. Otherwise the value nearer zero comes first when all highs are
        // below zero, e.g. highs -7 and -2 give "-2 -7", while highs 5 and 8 give "+5 +8" and
        // highs -2 and 5 give "-2 +5".
        String maxTempText = "";
        if (maxTempD == minTempD) {
            maxTempText = maxTempDStr;
        } else {
            if (maxTempD < 0) {
                maxTempText = maxTempDStr + " " + minTempDStr;
            } else {
                maxTempText = minTempDStr + " " + maxTempDStr;
            }
        }
        // Same rule for the daily lows, e.g. lows -3 and -1 give "-1 -3".
        String minTempText = "";
        if (maxTempM == minTempM) {
            minTempText = maxTempMStr;
        } else {
            if (maxTempM < 0) {
                minTempText = maxTempMStr + " " + minTempMStr;
            } else {
                minTempText = minTempMStr + " " + maxTempMStr;
            }
        }

        // The location comes from the first day only.
        return context.getString(R.string.speech_weather_range, weather.get(0).location, condition, maxTempText, minTempText);
    }

    /**
     * Converts to Fahrenheit only for exactly Locale.US, rounding to the nearest int, e.g. 20
     * gives 68 and -5 gives 23; every other locale gets Celsius unchanged.
     */
    public static int convertTemperature(final int celsius, final Locale locale) {
        return Locale.US.equals(locale) ? Math.round(32 + 1.8f * celsius) : celsius;
    }
}
