/*
 * Converts a date subtree from a parsed command into a Date model, choosing the reading by the
 * name of the tree's first child. Each reading starts from the current moment in a fresh
 * GregorianCalendar and then shifts or sets its fields. DateUnit tokens supply a Calendar field
 * constant directly, and DateNextPast tokens supply a signed step. Numbers come from
 * IntegerParser. A result holds either a single point or a start plus a duration in milliseconds,
 * and one shared instance is reached through getInstance.
 */
package mobi.dorvaza.client.resolvers;

import java.util.Calendar;
import java.util.GregorianCalendar;

import mobi.dorvaza.base.Token;
import mobi.dorvaza.client.model.Date;

public final class DateParser implements TokenParser {

	private static final TokenParser<Date> instance = new DateParser();
	
	@Override
	public Object parse(Token token) {
		return parseDate(token);
	}
	
	private DateParser() {
	}
	
	public static TokenParser<Date> getInstance() {
		return instance;
	}

	public Date parseDate(Token token) {
		Date result = null;
		
		// A null or leaf token returns null, and so does a child name that matches no branch.
		if (token != null && !token.isLeaf()) {
			token = token.getToken(0);
			String tokenName = token.getName();
			if ("RelativeDay".equals(tokenName)) {
				result = parseRelativeDay(token);
			} else if ("AbsoluteDate".equals(tokenName)) {
				result = parseAbsoluteDate(token);
			} else if ("RelativeDate".equals(tokenName)) {
				result = parseRelativeDate(token);
			} else if ("WeekDate".equals(tokenName)) {
				result = parseWeekDate(token);
			} else if ("WeekendDate".endsWith(tokenName)) {
				result = parseWeekendDate(token);
			} else if ("UnitDate".equals(tokenName)) {
				result = parseUnitDate(token);
			} else if ("RangeDate".equals(tokenName)) {
				result = parseRangeDate(token);
			}
		}
		
		return result;
	}
	
	/**
	 * Shifts now by count times direction in the given unit and stores the gap as the duration.
	 * For Number 3, DateNextPast -1 and unit Calendar.DATE, the calendar moves back three days and
	 * the duration is about -259200000 ms.
	 */
	public Date parseRangeDate(Token t) {
		Token unitToken = t.find("DateUnit");
		Token modifierToken = t.find("DateNextPast");
		Token numberToken = t.find("Number");
		
		int number = IntegerParser.getInstance().parse(numberToken);
		int multiplier = 1;
		if (modifierToken != null) {
			int modifier = modifierToken.getIntValue();
			// A missing or zero direction counts as forward.
			multiplier = modifier != 0? modifier : 1;
		}
		
		int value = number * multiplier;
		int unit = unitToken.getIntValue();

		Date result = null;
		
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.add(unit, value);
		
		long now = System.currentTimeMillis();
		long duration = calendar.getTimeInMillis() - now;
		result = new Date(now, duration);
		
		return result;
	}
	
	/**
	 * Shifts by the modifier in the given unit. A nonzero modifier then snaps to the start of that
	 * period: Monday for weeks, the 1st for months, and January 1st for years. A missing or zero
	 * modifier keeps the current moment, and the time of day always stays as now. Durations are 7,
	 * 31 or 365 days, and zero for other units. For unit MONTH and modifier 1 on 15 March, the
	 * start is 1 April.
	 */
	public Date parseUnitDate(Token t) {
		Token unitToken = t.find("DateUnit");
		Token modifierToken = t.find("DateNextPast");
		int unit = unitToken.getIntValue();
		int modifier = modifierToken != null? modifierToken.getIntValue() : 0;
		Date result;

		Calendar c = GregorianCalendar.getInstance();
		c.add(unit, modifier);
		long duration = 0;
		if (unit == Calendar.WEEK_OF_YEAR) {
			if (modifierToken == null || modifier == 0) {
			} else {
				c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			}
			duration = 604800000L;
		} else {
			if (modifierToken == null || modifier == 0) {
			} else {
				c.set(Calendar.DATE, 1);
			}
			if (unit == Calendar.YEAR) {
				if (modifierToken == null || modifier == 0) {
				} else {
					c.set(Calendar.MONTH, Calendar.JANUARY);
				}
				duration = 31536000000L;
			} else if (unit == Calendar.MONTH) {
				int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
				duration = 2678400000L;
			}
		}
		
		if (duration == 5L) {
			result = new Date(c);
		} else {
			result = new Date(c, duration);
		}
		
		return result;
	}
	
	public Date parseWeekendDate(Token t) {
		Date result = null;

		// A token with no children means this weekend; otherwise DateNextPast gives the number of
		// weeks to move.
		int modifier = t.getTokenCount() == 0 ? 0 : t.find("DateNextPast").getIntValue();
		
		Calendar c = GregorianCalendar.getInstance();
		// Setting DAY_OF_WEEK picks Saturday within the calendar's current week, whose first day
		// depends on the default locale. The span is two days (172800000 ms).
		c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		c.add(Calendar.WEEK_OF_YEAR, modifier);
		long duration = 172800000L;
		result = new Date(c, duration);
		
		return result;
	}

	public Date parseRelativeDay(Token t) {
		Date result = null;
		
		// The token's value is added to the day field, so 1 gives this time tomorrow.
		int addMonths = t.getIntValue();
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.add(Calendar.DATE, addMonths);
		result = new Date(calendar);
		
		return result;
	}

	public Date parseAbsoluteDate(Token t) {
		Date result = null;
		
		// Parts that are not found keep these defaults: day 0, month -1 and year 0.
		int day = 0, month = -1, year = 0;
		Token dateToken = t.find("DateNumber");
		Token monthToken = t.find("DateMonth");
		Token yearToken = t.find("DateYear");

		if (yearToken != null) {
			year = IntegerParser.getInstance().parse(yearToken.find("Number"));
			// Two-digit years pivot at 25: 26 to 99 become 1926 to 1999, and 0 to 25 become 2000
			// to 2025, so "07" gives 2007.
			if (year < 100) {
				year = year > 25? year + 1900: year + 2000;
			}
		}

		if (dateToken != null) {
			if (dateToken.isLeaf()) {
				day = dateToken.getIntOrSource();
			} else {
				Token dateDayToken = dateToken.find("DateDay");
				if (dateDayToken != null) {
					day = Integer.parseInt(dateDayToken.getSource());
				} else {
					day = 0;
					// A compound day is the sum of its parts, so parts valued 20 and 1 give 21.
					for (int i=0, count=dateToken.getTokenCount(); i<count; ++i) {
						day += dateToken.getToken(i).getIntValue();
					}
				}
			}
		} else {
			// Without a DateNumber, the day comes from a DateDay directly under the date, plus any
			// DateNumberNumeric value.
			dateToken = t.find("DateDay");
			if (dateToken != null) {
				day = Integer.parseInt(dateToken.getSource());
				Token dateAddToken = t.find("DateNumberNumeric");
				if (dateAddToken != null) {
					day += dateAddToken.getIntValue();
				}
			}
		}
		
		if (monthToken != null) {
			month = monthToken.getIntValue();
			
			// dateToken is null here only when neither DateNumber nor DateDay exists, so day is
			// still 0 and becomes 1. The span is measured from the first of the month to the first
			// of the next month.
			if (dateToken == null) {

				// only a month was given: the date spans the whole month
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.set(0, month, 1, 0, 0, 0);
				long startTime = calendar.getTimeInMillis();
				calendar.add(Calendar.MONTH, 1);
				long endTime = calendar.getTimeInMillis();
				
				result = new Date(day != 0? day : 1, month, year, endTime - startTime);
			} else {
				result = new Date(day, month, year);
			}
		} else {
			result = new Date(day, month, year);
		}
		
		return result;
	}

	public Date parseRelativeDate(Token t) {
		Date result = null;
		
		Token unitToken = t.find("DateUnit");
		Token numberToken = t.find("Number");
		// Without a Number the shift is one unit, so unit WEEK_OF_YEAR alone gives a week from
		// now, and with 3 it gives 21 days from now.
		int addUnits = numberToken != null? IntegerParser.getInstance().parse(numberToken) : 1;
		int unit = unitToken.getIntValue();
		
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.add(unit, addUnits);
		result = new Date(calendar);
		
		return result;
	}

	public Date parseWeekDate(Token t) {
		Date result = null;

		Token modifierToken = t.find("DateNextPast");
		Token weekToken = t.find("DateWeek");
		
		// The week value is used as a Calendar DAY_OF_WEEK constant, from Sunday 1 to Saturday 7.
		int week = weekToken.getIntValue();
		
		Calendar calendar = GregorianCalendar.getInstance();
		if(modifierToken != null) {
			int modifier = modifierToken.getIntValue();
			calendar.add(Calendar.WEEK_OF_YEAR, modifier);
		}
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		
		// Without a modifier, a target day already reached this week, including today, moves to
		// next week. From Sunday, any target except Sunday moves too. On Wednesday (4), Monday (2)
		// gives next week's Monday, while Friday (6) stays in this week.
		if ((day >= week || day == Calendar.SUNDAY) && week != Calendar.SUNDAY && modifierToken == null) {
			calendar.add(Calendar.WEEK_OF_YEAR, 1);
		}
		calendar.set(Calendar.DAY_OF_WEEK, week);
		result = new Date(calendar);
		
		return result;
	}

}
