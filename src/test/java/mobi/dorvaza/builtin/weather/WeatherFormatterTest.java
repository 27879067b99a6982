/*
 * Checks WeatherFormatter's two uses of a condition code: whether a day, or any day in a list,
 * matches a named condition, and which drawable a code gets in a given forecast layout.
 */
package mobi.dorvaza.builtin.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import mobi.zenraria.game.android.ru.R;

@RunWith(RobolectricTestRunner.class)
public class WeatherFormatterTest {

    /**
     * Only the code varies between the days built here, so each check turns on the code alone.
     */
    private static WeatherData day(String code) {
        return new WeatherData("Москва", 0, 1, 5, code, 3, 745, 0, 0);
    }

    @Test
    public void conditionCodesAnswerTheAskedConditionAndPickTheirIcons() {
        assertTrue(WeatherFormatter.matchesCondition("ConditionRain", day("d320")));
        assertFalse(WeatherFormatter.matchesCondition("ConditionClear", day("d320")));
        // 312 is cloudy with light snow: both names match it
        assertTrue(WeatherFormatter.matchesCondition("ConditionSnow", day("n312")));
        assertTrue(WeatherFormatter.matchesCondition("ConditionCloudy", day("n312")));
        // anyMatchesCondition holds when one day matches: d000 answers the clear check, while d320
        // alone does not, and neither day answers the snow check.
        assertTrue(WeatherFormatter.anyMatchesCondition("ConditionClear", Arrays.asList(day("d320"), day("d000"))));
        assertFalse(WeatherFormatter.anyMatchesCondition("ConditionSnow", Arrays.asList(day("d320"), day("d000"))));

        assertEquals(R.drawable.ic_weather_snow, WeatherFormatter.getIcon("d312", ForecastLayout.BigDay));
        // codes without their own icon fall into their band
        assertEquals(R.drawable.ic_weather_cloudy_day_small, WeatherFormatter.getIcon("d211", ForecastLayout.MediumList));
        assertEquals(R.drawable.ic_weather_rain_w, WeatherFormatter.getIcon("d430", ForecastLayout.MediumDay));
    }
}
