/*
 * Combines a date subtree and a time subtree into a ScheduledTime, giving each subtree to its own
 * parser. It also resolves a date and time that are only partly given against the present. Both
 * child parsers are fetched once into static fields.
 */
package mobi.dorvaza.client.resolvers;

import java.util.Calendar;
import java.util.GregorianCalendar;

import mobi.dorvaza.base.Token;
import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.Meridiem;
import mobi.dorvaza.client.model.ScheduledTime;
import mobi.dorvaza.client.model.Time;

public final class DateTimeParser implements TokenParser {

	public static final TokenParser<ScheduledTime> INSTANCE = new DateTimeParser();
	private static TokenParser<Date> dateParser = DateParser.getInstance();
	private static TokenParser<Time> timeParser = TimeParser.getInstance();

	@Override
	public Object parse(Token token) {
		return parseDateTime(token);
	}

	private DateTimeParser() {
	}

	public ScheduledTime parseDateTime(Token source) {
		ScheduledTime result = null;

		// A null or leaf source returns null; otherwise either part may be absent and is passed on
		// as a null token.
		if (source != null && !source.isLeaf()) {
			Token dateToken = source.find("Date");
			Token timeToken = source.find("Time");

			Date date = dateParser.parse(dateToken);
			Time time = timeParser.parse(timeToken);
			result = new ScheduledTime(date, time);
		}

		return result;
	}

	public static ScheduledTime resolveDateTime(Date date, Time time, Meridiem lastMeridiem) {
		if (time == null) {
			// A missing time uses whatever a default Time holds.
			time = new Time();
		}
		Calendar timeCalendar = time.toCalendar();
		// A time without its own period takes on an earlier PM, so hour 3 after a PM mention
		// becomes 15:00.
		if (time.period == null && time.hour < 12 && Meridiem.PM.equals(lastMeridiem)) {
			timeCalendar.add(Calendar.HOUR, 12);
			time = new Time(timeCalendar);
		}
		// Without a date, a time already passed today moves to tomorrow; a given date is kept.
		if (date == null) {
			if (timeCalendar.before(GregorianCalendar.getInstance())) {
				timeCalendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			date = new Date(timeCalendar);
		}
		return new ScheduledTime(date, time);
	}
}
