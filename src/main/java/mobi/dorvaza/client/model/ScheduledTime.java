/*
 * Pairs a Date and a Time into one serializable moment and turns them into a Calendar.
 * Constructors fill in a missing part: without a date, the date is the current day shifted by the
 * time's dayOffset, or a fresh Date when the time is missing too. getAdjustedCalendar takes year,
 * month and day from the date and hour, minute and second from the time. equals and hashCode
 * compare that adjusted instant.
 */
package mobi.dorvaza.client.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ScheduledTime implements Serializable {

    public final Time time;
    public final Date date;

    public ScheduledTime() {
        this(null, null);
    }

    public ScheduledTime(Date date, Time time) {
        this.time = time != null ? time : new Time();
        if (date != null) {
            this.date = date;
        } else if (time != null) {
            Calendar cal = GregorianCalendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, time.dayOffset);

            this.date = new Date(cal);
        } else {
            this.date = new Date();
        }
    }

    /**
     * Both parts come from one Calendar set to the given epoch millis in the default time zone.
     */
    public ScheduledTime(long timeInMillis) {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        this.time = new Time(calendar);
        this.date = new Date(calendar);
    }

    public Calendar getCalendar() {
        return getAdjustedCalendar(true);
    }

    public Calendar getAdjustedCalendar(boolean checkForHalfAnHour) {

        Calendar result = GregorianCalendar.getInstance();
        // set(year, …, second) below leaves milliseconds untouched, so zeroing them makes two
        // calls for the same second give equal millis.
        result.set(Calendar.MILLISECOND, 0);
        Calendar dateCal = date.toCalendar(checkForHalfAnHour);
        Calendar timeCal = time.toCalendar();
        result.set(dateCal.get(Calendar.YEAR), dateCal.get(Calendar.MONTH),
                dateCal.get(Calendar.DATE), timeCal.get(Calendar.HOUR_OF_DAY),
                timeCal.get(Calendar.MINUTE), timeCal.get(Calendar.SECOND));

        // A time with no period that has already passed today is moved to the afternoon. Now 9:30
        // with time 8:00 gives diff 480 − 570 = −90, so the hour becomes 20. Now 15:00 with time
        // 2:00 gives diff −780, so the hour becomes 14.
        if (checkForHalfAnHour && date.isToday() && time.period == null) {
            Time now = new Time();
            int diff = (time.hour * 60 + time.minute) - (now.hour * 60 + now.minute);
            if (now.hour <= 12 && diff <= 0) {
                result.set(Calendar.HOUR_OF_DAY, time.hour + 12);
            } else if (now.hour > 12 && diff < 0 && time.hour < 12) {
                result.set(Calendar.HOUR_OF_DAY, time.hour + 12);
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ScheduledTime)) return false;

        ScheduledTime sT = (ScheduledTime) o;
        // Equality depends on the adjusted instant, which is computed with the current clock on
        // each call.
        return getCalendar().getTimeInMillis() == sT.getCalendar().getTimeInMillis();
    }

    @Override
    public int hashCode() {
        return (int) getCalendar().getTimeInMillis() * 31;
    }
}
