/*
 * Checks date and time rules against the current clock: noon with a pm part, a day without a month
 * resolved to its next occurrence, the past test, and how DateTimeParser.resolveDateTime combines
 * a date and a time. The expected values are built from Calendar.getInstance(), so they follow the
 * day the test runs.
 */
package mobi.dorvaza.client.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import mobi.dorvaza.base.Token;
import mobi.dorvaza.client.resolvers.DateTimeParser;
import mobi.dorvaza.client.resolvers.TimeParser;

/**
 * The calendar rules the date and time models rest on, checked against the clock as it stands.
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimeRulesTest {

	/**
	 * Midnight of today in the default zone, the lower bound for dates that are not behind today.
	 */
	private static Calendar startOfToday() {
		final Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		return today;
	}

	@Test
	public void noonPmIsNoonOfTheSameDay() {
		// The 12_pm value gives hour 12 on today's date, not midnight or the next day.
		final Time noon = TimeParser.getInstance().parse(new Token("в 12 дня", "Time", null,
				new Token("12 дня", "PartTime", "12_pm")));
		final Calendar calendar = noon.toCalendar();
		assertEquals(12, calendar.get(Calendar.HOUR_OF_DAY));
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), calendar.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void dayWithoutMonthIsItsNextOccurrence() {
		final long today = startOfToday().getTimeInMillis();
		// Days 1 to 28 exist in every month, so each has a next occurrence within 31 days.
		for(int day = 1; day <= 28; day++) {
			final long date = new Date(day, -1, 0).toCalendar(true).getTimeInMillis();
			assertTrue("day " + day + " is not behind today", date >= today);
			assertTrue("day " + day + " is within a month", date < today + 31L * 24 * 60 * 60 * 1000);
		}
	}

	@Test
	public void pastMeansBeforeToday() {
		final Calendar calendar = Calendar.getInstance();
		assertFalse(new Date(1, Calendar.JANUARY, calendar.get(Calendar.YEAR) + 1).isPast());
		calendar.add(Calendar.DATE, -1);
		assertTrue(new Date(calendar).isPast());
		calendar.add(Calendar.DATE, 1);
		assertFalse(new Date(calendar).isPast());
	}

	@Test
	public void givenDateStaysWhenTheTimeHasPassedToday() {
		final Calendar inAWeek = Calendar.getInstance();
		inAWeek.add(Calendar.DATE, 7);
		// Midnight a week ahead has passed only as a time of today, so the given date is kept.
		final ScheduledTime scheduled = DateTimeParser.resolveDateTime(new Date(inAWeek), new Time(0, 0, 0), null);
		assertEquals(new Date(inAWeek), scheduled.date);

		// Without a date, a time already passed today is tomorrow's.
		final Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		assertEquals(new Date(tomorrow), DateTimeParser.resolveDateTime(null, new Time(0, 0, 0), null).date);
	}

	@Test
	public void timeKeepsItsDayAcrossTheMonthEnd() {
		// Adding the month first clamps the day, for example 31 January to 28 February, then the
		// day is set to the 1st at 01:00, so the instant always lies in the next month.
		final Calendar nextMonth = startOfToday();
		nextMonth.add(Calendar.MONTH, 1);
		nextMonth.set(Calendar.DAY_OF_MONTH, 1);
		nextMonth.set(Calendar.HOUR_OF_DAY, 1);
		assertEquals(nextMonth.getTimeInMillis(), new Time(nextMonth).toCalendar().getTimeInMillis());
	}

}
