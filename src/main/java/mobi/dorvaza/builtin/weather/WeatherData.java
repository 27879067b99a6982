/*
 * Holds one day's forecast parsed from JSON, with optional current conditions and a list of
 * time-of-day conditions, and carries it between Android components as a Parcelable. fromJson
 * builds the day values first, then attaches the nested "cc" object and "conditions" array;
 * listFromJson sorts the days by date. The getters prefer the current conditions when present and
 * fall back to the day values. Parcel reading and writing share one fixed field order, and the
 * nested Conditions class follows the same pattern on a smaller scale.
 */
package mobi.dorvaza.builtin.weather;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherData implements Parcelable, Comparable {
    public String location;
    public final long date;
    public final int minTemp;
    public final int maxTemp;
    public final String conditionCode;
    public final float windSpeed;
    public final float pressure;
    public final int precipChance;
    public final int precipitation;

    /**
     * Null unless the JSON held a non-null "cc" object; when set, getTemperature, getWindSpeed and
     * getConditionCode read it instead of the day fields.
     */
    public Conditions current;
    /**
     * Entries stay in JSON order, and getConditions returns the first one whose time falls inside
     * a period.
     */
    public ArrayList<Conditions> conditions = new ArrayList<Conditions>();

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other shifts every later field.
     */
    WeatherData(final Parcel source) {
        location = source.readString();
        date = source.readLong();
        minTemp = source.readInt();
        maxTemp = source.readInt();
        conditionCode = source.readString();
        windSpeed = source.readFloat();
        pressure = source.readFloat();
        precipChance = source.readInt();
        precipitation = source.readInt();
        // The class loader lets the parcel find Conditions.CREATOR; a null written by
        // writeParcelable reads back as null.
        current = source.readParcelable(getClass().getClassLoader());
        source.readList(conditions, getClass().getClassLoader());
    }

    public WeatherData(final String location, final long date, final int minTemp, final int maxTemp, final String conditionCode, final
    float windSpeed, final float pressure, final int precipChance, final int precipitation) {
        this.location = location;
        this.date = date;
        this.minTemp = minTemp;
        this.maxTemp = maxTemp;
        this.conditionCode = conditionCode;
        this.windSpeed = windSpeed;
        this.pressure = pressure;
        this.precipChance = precipChance;
        this.precipitation = precipitation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(location);
        dest.writeLong(date);
        dest.writeInt(minTemp);
        dest.writeInt(maxTemp);
        dest.writeString(conditionCode);
        dest.writeFloat(windSpeed);
        dest.writeFloat(pressure);
        dest.writeInt(precipChance);
        dest.writeInt(precipitation);
        dest.writeParcelable(current, flags);
        dest.writeList(conditions);
    }

    public static final Creator<WeatherData> CREATOR = new WeatherDataCreator();

    /**
     * Picks the first available source: the current temperature, then the DAY period entry, then
     * the midpoint of the day range with integer division, e.g. min -3 and max 4 give 1 / 2 = 0.
     */
    public int getTemperature() {
        if (current != null) {
            return current.temperature;
        }
        if (conditions.isEmpty() == false) {
            final Conditions conditions = getConditions(DayPeriod.DAY);
            if (conditions != null) {
                return conditions.temperature;
            }
        }
        return (maxTemp + minTemp) / 2;
    }

    public float getWindSpeed() {
        if (current != null) {
            return current.windSpeed;
        }
        return windSpeed;
    }

    public String getConditionCode() {
        if (current != null) {
            return current.conditionCode;
        }
        return conditionCode;
    }


    /**
     * Puts a plus sign on positive values. With max above zero the min comes first, e.g. min 3,
     * max 8 gives "+3,+8" and min -2, max 5 gives "-2,+5"; otherwise max comes first with no signs
     * added, e.g. max -1, min -6 gives "-1,-6".
     */
    @SuppressWarnings("boxing")
    public String getTemperatureText() {
        if (maxTemp > 0) {
            return ((minTemp > 0) ? "+" + minTemp : minTemp) + "," + "+" + maxTemp;
        } else {
            return maxTemp + "," + minTemp;
        }
    }

    /**
     * Compares zero-padded HH:mm strings lexicographically, e.g. time "13:00" lies in DAY because
     * it sorts at or after "12:00" and before "17:00". Returns null when no entry matches.
     */
    public Conditions getConditions(final DayPeriod period) {
        if (conditions.isEmpty() == false) {
            for (final Conditions c : conditions) {
                if (c.time.compareTo(period.startTime) >= 0 && c.time.compareTo(period.endTime) < 0) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * Every key read here must be present or the org.json getters throw JSONException; only "cc"
     * and "conditions" are optional.
     */
    public static WeatherData fromJson(final JSONObject jo) throws JSONException {
        final String location = jo.getString("locationName");
        final long date = jo.getLong("date");
        final int minTemp = jo.getInt("tn");
        final int maxTemp = jo.getInt("tx");
        final String conditionCode = jo.getString("s");
        final float pressure = (float) jo.getDouble("pr");
        final float windSpeed = (float) jo.getDouble("wsx");
        final int precChance = jo.getInt("pp");
        final int precipitation = jo.getInt("tp");
        final WeatherData data = new WeatherData(location, date, minTemp, maxTemp, conditionCode, windSpeed, pressure, precChance, precipitation);
        // A JSON null under "cc" is skipped, leaving current null.
        if (jo.has("cc") && !jo.isNull("cc")) {
            data.current = Conditions.fromJson(jo.getJSONObject("cc"));
        }
        if (jo.has("conditions")) {
            data.conditions.addAll(Conditions.listFromJson(jo.getJSONArray("conditions")));
        }
        return data;
    }

    /**
     * Sorts with compareTo, so the result is in ascending date order.
     */
    public static List<WeatherData> listFromJson(final JSONArray jo) throws JSONException {
        final List<WeatherData> result = new ArrayList<WeatherData>();
        for (int i = 0; i < jo.length(); i++) {
            result.add(fromJson(jo.getJSONObject(i)));
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Casts the long difference to int; the sign of that int decides the order listFromJson sorts
     * by.
     */
    public int compareByDate(final WeatherData another) {
        return (int) (date - another.date);
    }

    /**
     * Casts its argument, so comparing with anything other than WeatherData throws
     * ClassCastException.
     */
    @Override
    public int compareTo(final Object another) {
        return compareByDate((WeatherData) another);
    }

    /**
     * Conditions at one moment of the day; time keeps only the clock part taken from
     * formattedDateTime, which getConditions matches against DayPeriod bounds.
     */
    public static class Conditions implements Parcelable {
        public final long date;
        public final int temperature;
        public final String conditionCode;
        public final float windSpeed;
        public final String windDirection;
        public final int humidity;
        public final int airPressure;
        public final String time;

        /**
         * Field order must match writeToParcel below.
         */
        Conditions(final Parcel source) {
            date = source.readLong();
            temperature = source.readInt();
            conditionCode = source.readString();
            windSpeed = source.readFloat();
            windDirection = source.readString();
            humidity = source.readInt();
            airPressure = source.readInt();
            time = source.readString();
        }

        public Conditions(final long date, final int temperature, final String conditionCode, final float windSpeed, final String
        windDirection, final int humidity, final int airPressure, final String time) {
            this.date = date;
            this.temperature = temperature;
            this.conditionCode = conditionCode;
            this.windSpeed = windSpeed;
            this.windDirection = windDirection;
            this.humidity = humidity;
            this.airPressure = airPressure;
            this.time = time;
        }

        public static Conditions fromJson(final JSONObject jo) throws JSONException {
            final long date = jo.getLong("date");
            final int temperature = jo.getInt("t");
            final String conditionCode = jo.getString("s");
            final float windSpeed = (float) jo.getDouble("ws");
            final String windDirection = jo.getString("wn");
            final int humidity = jo.getInt("rh");
            final int airPressure = jo.getInt("ap");
            // Splits on single spaces and keeps the second part, so the string needs at least one
            // space; with none, fdtParts[1] throws ArrayIndexOutOfBoundsException.
            final String[] fdtParts = jo.getString("formattedDateTime").split(" ");
            return new Conditions(date, temperature, conditionCode, windSpeed, windDirection, humidity, airPressure, fdtParts[1]);
        }

        /**
         * Keeps JSON order and does not sort, unlike WeatherData.listFromJson.
         */
        public static List<Conditions> listFromJson(final JSONArray jo) throws JSONException {
            final List<Conditions> result = new ArrayList<Conditions>();
            for (int i = 0; i < jo.length(); i++) {
                result.add(fromJson(jo.getJSONObject(i)));
            }
            return result;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeLong(date);
            dest.writeInt(temperature);
            dest.writeString(conditionCode);
            dest.writeFloat(windSpeed);
            dest.writeString(windDirection);
            dest.writeInt(humidity);
            dest.writeInt(airPressure);
            dest.writeString(time);
        }

        public static final Creator<Conditions> CREATOR = new ConditionsCreator();
    }
}
