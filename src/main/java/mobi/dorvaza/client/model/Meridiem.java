/*
 * Half-of-day enum; fromCalendar counts the whole noon hour, 12:00 to 12:59, as AM.
 */
package mobi.dorvaza.client.model;

import java.util.Calendar;

public enum Meridiem {
    AM, PM;

    public static Meridiem fromCalendar(Calendar calendar) {

        // noon is reported as AM
        if (calendar.get(Calendar.HOUR_OF_DAY) == 12) {
            return AM;
        }

        // Otherwise hours 0 to 11 give AM and 13 to 23 give PM.
        return calendar.get(Calendar.AM_PM) == Calendar.AM ? AM : PM;
    }
}
