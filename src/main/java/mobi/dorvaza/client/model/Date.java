/*
 * A calendar date held as day, month (Calendar's zero-based month) and year, with an optional span
 * in milliseconds that turns it into a range starting on that date. A year of 0 or a month of -1
 * counts as unset. toCalendar fills unset parts from today and, in future mode, moves to the next
 * matching date. daysUntil, format2 and getCalendars all build on getCalendar. The Calendar field
 * keeps the source instant for formatting fully set dates, and it travels through parcels as epoch
 * milliseconds.
 */
package mobi.dorvaza.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Date implements Parcelable {
    public static final Parcelable.Creator<Date> CREATOR = new DateCreator();
    public final int day;
    public final int month;
    public final int year;
    /**
     * Length of the range in milliseconds. 0 means a single day, and only a positive value makes
     * isRange true.
     */
    public final long span;
    /**
     * Set by every constructor, including the Parcel constructor; writeToParcel reads its time.
     */
    private Calendar calendar;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(day);
        dest.writeInt(month);
        dest.writeInt(year);
        dest.writeLong(span);
        // Only the epoch milliseconds are written. The Parcel constructor rebuilds the Calendar
        // from them in the default time zone.
        dest.writeLong(calendar.getTimeInMillis());
    }

    private Date(Parcel in) {
        day = in.readInt();
        month = in.readInt();
        year = in.readInt();
        span = in.readLong();
        calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(in.readLong());
    }

    /**
     * Nested, because it calls the private parcel constructor.
     */
    static final class DateCreator implements Parcelable.Creator<Date> {
        @Override
        public Date createFromParcel(Parcel source) {
            return createDate(source);
        }

        public Date createDate(Parcel source) {
            return new Date(source);
        }

        @Override
        public Date[] newArray(int size) {
            return newDateArray(size);
        }

        public Date[] newDateArray(int size) {
            return new Date[size];
        }
    }

    public Date() {
        // Takes the current instant, so day, month and year are today's.
        this(GregorianCalendar.getInstance());
    }
    
    public Date(Calendar calendar) {
        this(calendar, 0);
    }

    public Date(Calendar calendar, long span) {
        this.calendar = calendar;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        this.span = span;
    }

    public Date(long time) {
        this(time, 0);
    }

    public Date(long time, long span) {
        calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(time);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        this.span = span;
    }

    public Date(int day, int month, int year) {
        this(day, month, year, 0);
    }

    public Date(int day, int month, int year, long span) {
        this.day = day;
        this.month = month;
        this.year = year;
        this.span = span;
        this.calendar = GregorianCalendar.getInstance();
        // Calendar.set changes only the date fields, so the calendar keeps the time of day from
        // getInstance.
        calendar.set(year, month, day);
    }
    
    public boolean isToday() {
    	Calendar now = GregorianCalendar.getInstance();
    	return (now.get(Calendar.YEAR) == this.year) &&
    		(now.get(Calendar.MONTH) == this.month) &&
    		(now.get(Calendar.DAY_OF_MONTH) == this.day);
    }
    
    public boolean isPast() {
    	Calendar now = GregorianCalendar.getInstance();
    	// Year first, then month, then day: a later year is never past, whatever its month.
    	return (this.year != now.get(Calendar.YEAR)) ? this.year < now.get(Calendar.YEAR) :
    		(this.month != now.get(Calendar.MONTH)) ? this.month < now.get(Calendar.MONTH) :
    		this.day < now.get(Calendar.DAY_OF_MONTH);
    }
    
    public int daysUntil() {
    	// For a range, the span itself is counted. Otherwise it counts from now to the midnight
    	// that starts the date. Example: a date 36 hours ahead gives 1.5 days, which Math.round
    	// makes 2; a past date gives a negative count.
    	long milliseconds = isRange() ? span : getCalendar().getTimeInMillis() - System.currentTimeMillis();
    	float days = milliseconds / (1000.0f * 60 * 60 * 24);
    	return Math.round(days);
    }
    
    public Calendar getCalendar() {
    	return toCalendar(true);
    }
    
    public String format(String pattern) {
        return format2(pattern);
    }
    
    public String format2(String pattern) {
    	SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        // A date with an unset year or month is resolved through getCalendar, so the pattern shows
        // a concrete date. A fully set date formats the stored calendar.
        Calendar cal = (year == 0 || month == -1) ? getCalendar() : calendar;
        return formatter.format(cal.getTime());
    }
    
    public Calendar toCalendar(boolean future) {
        /*
         * When the year (0) or month (-1) isn't set, the current one is used,
         * or the next one for a future date.
         */
    	Calendar cal = GregorianCalendar.getInstance();
    	// Clears the time of day to midnight. The month is passed through unchanged, so an unset
    	// month is only replaced by the future branch.
    	cal.set(year == 0 ? cal.get(Calendar.YEAR) : year, month, day, 0, 0, 0);
    	cal.set(Calendar.MILLISECOND, 0);
    	if (future) {
	    	Date today = new Date();
	    	if (year == 0) {
	    		// Example: month 2 when today is in month 5 has already passed this year, so it
	    		// moves to next year. With the month unset, the current year is kept.
	    		cal.set(Calendar.YEAR, (month != -1 && today.month > month) ? today.year + 1 : today.year);
	    	}
	    	// Example: day 10 when today is the 20th goes to next month. In December, month 12
	    	// rolls over to January under the calendar's default lenient mode.
	    	if (month == -1) {
	    		// A day still ahead (or today) stays in this month; a day already passed is next month's.
	    		cal.set(Calendar.MONTH, day >= today.day ? today.month : today.month + 1);
	    	}
    	}
    	return cal;
    }
    
    public Calendar[] getCalendars() {
    	// A single date yields one calendar; a range yields its start and its start plus span.
    	if (span == 0) {
    		return new Calendar[]{ getCalendar() };
    	}
    	Calendar cal1 = getCalendar();
    	// Each getCalendar call builds a new Calendar, so moving cal2 leaves cal1 unchanged.
    	Calendar cal2 = getCalendar();
    	cal2.setTimeInMillis(cal2.getTimeInMillis() + span);
    	return new Calendar[] { cal1, cal2 };
    }
    
    public boolean isRange() {
        return span > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Date date = (Date) o;

        // Span and the stored calendar play no part in equality, so a range and a single day on
        // the same date are equal. hashCode uses the same three fields to stay consistent with
        // this.
        if (day != date.day) return false;
        if (month != date.month) return false;
        if (year != date.year) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = day;
        result = 31 * result + month;
        result = 31 * result + year;
        return result;
    }
}
