/*
 * Holds date format instances built once in the static initializer, of which only the ISO-style
 * one is exposed, plus a helper for millisecond differences in seconds.
 */
package mobi.zenraria.ru.util;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateFormats
{
    private static final SimpleDateFormat dateTimeFormat, timeDateFormat;
    private static final SimpleDateFormat dayMonthYearFormat;
    private static final SimpleDateFormat dateFormat;
    private static final SimpleDateFormat isoDateTimeFormat;
    private static final GregorianCalendar gmtCalendar;

    public static long diffSeconds(long t1, long t2)
    {
        // Integer division truncates toward zero: 2500 ms gives 2 and -2500 ms gives -2.
        return (t1 - t2) / 1000;
    }

    static
    {
        gmtCalendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        isoDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dayMonthYearFormat = new SimpleDateFormat("dd MMMM yyyy");
        dateTimeFormat = new SimpleDateFormat("dd MMMM yyyy HH:mm");
        timeDateFormat = new SimpleDateFormat("HH:mm dd MMMM yyyy");
    }

    public static SimpleDateFormat getIsoDateTimeFormat()
    {
        // The pattern has no zone marker, so the format uses the default time zone.
        return isoDateTimeFormat;
    }
}
