/*
 * A time of day made of hour, minute and second, with an optional AM/PM marker and a whole-day
 * offset from today. It can be built from a Calendar, from epoch milliseconds, from explicit
 * fields, or from a colon-separated string that may be shifted from another time zone. toCalendar
 * turns it back into a Calendar on today's date, moved by dayOffset, and toString formats that as
 * 24-hour HH:mm. The parcel holds hour, minute, second and dayOffset, then the period as a
 * Serializable.
 */
package mobi.dorvaza.client.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Time implements Parcelable {
    public static final Parcelable.Creator<Time> CREATOR = new TimeCreator();
    public int hour;
    public int minute;
    public int second;
    /**
     * Null means the hour is already in 24-hour form; toCalendar adds 12 only when this is PM.
     */
    public Meridiem period;
    /**
     * Number of days from today's date; toCalendar adds it to the day of month.
     */
    public int dayOffset;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeInt(second);
        dest.writeInt(dayOffset);
        // Written last, so the Parcel constructor reads it last.
        dest.writeSerializable(period);
    }
    
    public Time() {
    	this(GregorianCalendar.getInstance());
    }
    
    public Time(long time) {
    	// Period stays null and dayOffset stays 0 here; the hour is taken in 24-hour form.
    	Calendar cal = Calendar.getInstance();
    	cal.setTimeInMillis(time);
        this.hour = cal.get(Calendar.HOUR_OF_DAY);
        this.minute = cal.get(Calendar.MINUTE);
        this.second = cal.get(Calendar.SECOND);
    }
    
    private Time(Parcel in) {
        this.hour = in.readInt();
        this.minute = in.readInt();
        this.second = in.readInt();
        this.dayOffset = in.readInt();
        this.period = (Meridiem) in.readSerializable();
    }
    
    /**
     * Nested, because it calls the private parcel constructor.
     */
    static final class TimeCreator implements Parcelable.Creator<Time> {
        @Override
        public Time createFromParcel(Parcel source) {
            return createTime(source);
        }

        public Time createTime(Parcel source) {
            return new Time(source);
        }

        @Override
        public Time[] newArray(int size) {
            return newTimeArray(size);
        }

        public Time[] newTimeArray(int size) {
            return new Time[size];
        }
    }
    
	public Time(String time) {
		this.period = null;
		// A null or empty string leaves every numeric field at 0.
		if ((time == null) || (time.length() == 0)) {
			return;
		}
		// Example: "14:30" gives 14, 30 and second 0, while "14:30:15" sets second 15. With no
		// colon, reading parts[1] throws ArrayIndexOutOfBoundsException.
		String[] parts = time.split("\\:");
		this.hour = Integer.parseInt(parts[0]);
		this.minute = Integer.parseInt(parts[1]);
		this.second = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;
	}
	
	public Time(String time, String fromTZ) {
		this(time);
		if ((time == null) || (time.length() == 0)) {
			return;
		}
		TimeZone fromTimeZone = TimeZone.getTimeZone(fromTZ);
		// Raw offsets leave out daylight saving. Example: converting from UTC to a phone at UTC+3
		// gives a timeDiff of 3 hours, so 22:00 becomes hour 25, then hour 1 with dayOffset 1.
		long offset = fromTimeZone.getRawOffset();
		TimeZone localTZ = TimeZone.getDefault();
		long phoneTZOffset = localTZ.getRawOffset();
		long timeDiff = phoneTZOffset - offset;
		// Integer division drops partial hours, so a 5:30 difference adds 5 hours and leaves the
		// minutes unchanged.
		this.hour += (timeDiff) / (60 * 60 * 1000);
		if (this.hour >= 24) {
			this.hour -= 24;
			this.dayOffset = timeDiff > 0 ? 1 : -1;
		}
	}
	
	public Time(Calendar calendar) {
		this(calendar, Meridiem.fromCalendar(calendar));
	}
	
	public Time(Calendar calendar, Meridiem period) {
	   	Calendar now = GregorianCalendar.getInstance();
	    this.hour = calendar.get(Calendar.HOUR_OF_DAY);
	    this.minute = calendar.get(Calendar.MINUTE);
	    this.second = calendar.get(Calendar.SECOND);
	    this.period = period;
	    // Counted in whole local days, so it holds across a month or year end.
	    this.dayOffset = localDay(calendar) - localDay(now);
	}
	
	private static int localDay(Calendar calendar) {
		// Adding the zone and daylight offsets to the UTC instant puts day boundaries at local
		// midnight. floorDiv keeps times before 1970 on the right day. Example: tomorrow at 00:30
		// minus now at 23:00 gives an offset of 1.
		final long local = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
		return (int) Math.floorDiv(local, 24L * 60 * 60 * 1000);
	}
	
	public Time(int hour, int minute, int second) {
	   	this.hour = hour;
	    this.minute = minute;
	    this.second = second;
	    this.period = null;
	}
	
	public Time(int hour, int minute, int second, Meridiem period) {
	   	this.hour = hour;
	    this.minute = minute;
	    this.second = second;
	    this.period = period;
	}
	
	public Calendar toCalendar() {
		// The date part starts as today's; only the time fields are replaced.
		Calendar cal = GregorianCalendar.getInstance();
	   	// Adds 12 when PM is set and hour is below 12; 12 PM stays noon.
	   	cal.set(Calendar.HOUR_OF_DAY, (hour < 12) && Meridiem.PM.equals(period) ? hour + 12 : hour);
	   	cal.set(Calendar.MINUTE, minute);
	   	cal.set(Calendar.SECOND, second);
		cal.set(Calendar.MILLISECOND, 0);
	   	// Adding the offset through Calendar.add carries over month ends, so offset 1 on the 31st
	   	// moves into the next month.
	   	cal.add(Calendar.DAY_OF_MONTH, dayOffset);
		return cal;
	}
	
	@Override
	public String toString() {
    	Calendar cal = toCalendar();
		// HH prints 24-hour time and drops seconds, so 3 PM prints as 15:00.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		return dateFormat.format(cal.getTime());
	}
}
