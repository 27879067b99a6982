/*
 * Turns a parsed time token into a Time. parseTime looks only at the token's first child and
 * dispatches on its name to the relative, absolute or part-of-day parser; a null or leaf token, or
 * any other name, yields null. Relative times start from the current clock, absolute ones set
 * fields on today's date.
 */
package mobi.dorvaza.client.resolvers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import mobi.dorvaza.base.Token;
import mobi.dorvaza.client.model.Meridiem;
import mobi.dorvaza.client.model.Time;

/**
** Parses time
**
*/
public final class TimeParser implements TokenParser  {
  // API: TokenParser

  @Override
  public Object parse(Token token) {
	// The interface is used raw, so the Time comes back typed as Object.
	return parseTime(token);
  }

  // Singleton

  private static final TokenParser<Time> INSTANCE = new TimeParser();
  private TimeParser() {
  }

  public static TokenParser<Time> getInstance() {
	return INSTANCE;
  }



  public Time parseTime(Token time) {
	if (time == null || time.isLeaf()) {
	  return null;
	}

	time = time.getToken(0);
	String name = time.getName();

	Time res = null;
	if ("RelativeTime".equals(name)) {
	  res = parseRelativeTime(time);
	} else if ("AbsoluteTime".equals(name)) {
	  res = parseAbsoluteTime(time);
	} else if ("PartTime".equals(name)) {
	  res = parsePartTime(time);
	}

	return res;
   }

   public Time parsePartTime(Token time) {
	 String[] parts = time.getValue().split("_");

	 // The value splits on underscores: the first piece is the hour, and the second is upper-cased
	 // and looked up in Meridiem. Minutes and seconds are zero.
	 return new Time(Integer.parseInt(parts[0]), 0, 0, Meridiem.valueOf(parts[1].toUpperCase()));
   }


   public Time parseRelativeTime(Token time) {

	Calendar cal = GregorianCalendar.getInstance();

    if (time.find("HalfHour") == null) {
      ArrayList<Token> numbers = new ArrayList<Token>(time.findAll("Number"));
      ArrayList<Token> timeUnits = new ArrayList<Token>(time.findAll("TimeUnit"));

      for (int i = 0; i < timeUnits.size(); i++) {
        Token t = timeUnits.get(i);
        // Units pair with numbers by index. For example, numbers 2, 15 with units hh, mm add two
        // hours then fifteen minutes; a unit without a number adds 1.
        Token d = (numbers.size() > i) ? numbers.get(i) : null;

        //get delta
        Integer delta = (d != null) ? IntegerParser.getInstance().parse(d) : Integer.valueOf(1);
        // An unreadable number or unknown unit abandons the whole result, not just that step.
        if (delta == null) return null;

        //add to calendar
        int field = toCalendarField(t.getValue());
        if (field == -1) return null;
        cal.add(field, delta);
      }
	} else {
		cal.add(Calendar.MINUTE, 30);
	}

	return new Time(cal);
  }

  public Time parseAbsoluteTime(Token time) {
	Token hour = time.find("TimeHour");
	Token min  = time.find("Min");
	Token part = time.find("PartOfDay");

	//get hh part
	int hh = 1;
	if (hour != null) {
	  if (hour.isLeaf()) {
		hh = hour.getIntOrSource();
	  } else {
		hh = 0;
		int count = hour.getTokenCount();
		for (int i = 0; i < count; ++i) {
		  // A split hour sums its parts; for example, children worth 20 and 1 give 21.
		  hh += hour.getToken(i).getIntOrSource();
		}
	  }
	}

	//get mm part
	int mm = 0;
	if (min != null) mm = IntegerParser.getInstance().parse(min.find("Number"));

	//construct time
	Calendar cal = GregorianCalendar.getInstance();
	cal.set(Calendar.HOUR_OF_DAY, hh);
	cal.set(Calendar.MINUTE, mm);
	// Only hour, minute and second are set, so the date and milliseconds stay at the current time.
	cal.set(Calendar.SECOND, 0);

	// AM/PM
	Meridiem pt = (part != null) ? Meridiem.valueOf(part.getValue().toUpperCase()) : null;

	return new Time(cal, pt);
  }

  private int toCalendarField(String s) {
	if ("mm".equals(s)) {
	  return Calendar.MINUTE;
	} else if ("hh".equals(s)) {
	  return Calendar.HOUR;
	} else if ("ss".equals(s)) {
	  return Calendar.SECOND;
	} else {
	  return -1;
	}
  }

}
