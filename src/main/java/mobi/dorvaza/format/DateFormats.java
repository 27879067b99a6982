/*
 * Holds shared date and time patterns, plus a helper that upper-cases the first letter of a
 * string.
 */
package mobi.dorvaza.format;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateFormats {
	
	/**
	 * SimpleDateFormat keeps state while formatting, so one of these shared instances cannot serve
	 * several threads at once. Each instance uses the default locale fixed when the class loads.
	 */
	public static DateFormat timeFormat = 			new SimpleDateFormat("HH:mm");

	public static DateFormat shortDateFormat = 		new SimpleDateFormat("dd.MM.yy");
	public static DateFormat dayMonthFormat = 		new SimpleDateFormat("dd.MM");
	public static DateFormat weekdayDayMonthFormat =new SimpleDateFormat("EEE dd.MM");
	public static DateFormat fullDateFormat = 		new SimpleDateFormat("EEEE, dd.MM.yy");
	public static DateFormat fullDateWeekdayFormat =new SimpleDateFormat("dd.MM.yyyy, EEEE");
	public static DateFormat weekdayFormat =		new SimpleDateFormat("EEEE");
	
	public static String capitalize(String str) {
		// Upper-cases using the default locale, so "monday" gives "Monday". An empty string throws
		// StringIndexOutOfBoundsException.
		return str.substring(0, 1).toUpperCase() + str.substring(1, str.length());
	}
	
}
