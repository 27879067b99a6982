/*
 * Stores alarms in one SQLite table, reached through a single process-wide instance and keyed by a
 * hash of the alarm time and its weekdays. insertAlarm fills a shared ContentValues and skips a
 * hash that is already stored; putDays turns Calendar day numbers into seven 0/1 flag columns. The
 * query methods return open cursors that the caller must close. daysFromCursor turns the flag
 * columns of the current row back into day numbers, and updateRealTime and deleteByHash match rows
 * on the same hash column.
 */
package mobi.dorvaza.builtin.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import mobi.dorvaza.format.AppLog;
import mobi.zenraria.ru.util.CursorUtils;

public class AlarmDatabase {


    /**
     * getInstance creates this on first use and keeps it for the life of the process, so the
     * Context passed on later calls is ignored.
     */
    private static AlarmDatabase instance;

    private SQLiteDatabase db;
    private AlarmDbHelper helper;
    /**
     * Every insert reuses this, which is why insertAlarm clears it before filling it.
     */
    private ContentValues values;

    private String[] columns = new String[] {
            _ID,
            TIME_HASH,
            TIME,
            REAL_TIME,
            SUNDAY,
            MONDAY,
            TUESDAY,
            WEDNESDAY,
            THURSDAY,
            FRIDAY,
            SATURDAY,
            DATA,
            SINGLE_TIME
    };

    public static final String
            _ID = "_id",
            TIME_HASH = "time_hash",
            TIME = "time",
            REAL_TIME = "real_time",
            SUNDAY = "sunday",
            MONDAY = "monday",
            TUESDAY = "tuesday",
            WEDNESDAY = "wednesday",
            THURSDAY = "thursday",
            FRIDAY = "friday",
            SATURDAY = "saturday",
            DATA = "data",
            SINGLE_TIME = "single_time";

    private AlarmDatabase(final Context context) {

        helper = new AlarmDbHelper(this, context, "alarms_db");
        // Opening the database for writing makes AlarmDbHelper run its create or upgrade step the
        // first time it is used.
        db = helper.getWritableDatabase();

        values = new ContentValues(columns.length);
    }

    public static AlarmDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmDatabase(context);
        }
        return instance;
    }

    /**
     * Zeroes all seven flags first so that any day not listed reads 0. For example,
     * {Calendar.MONDAY, Calendar.WEDNESDAY} = {2, 4} sets monday and wednesday to 1. Values
     * outside 1..7 are ignored, and duplicates do no harm.
     */
    private void putDays(int[] days) {
        values.put(SUNDAY, 0);
        values.put(MONDAY, 0);
        values.put(TUESDAY, 0);
        values.put(WEDNESDAY, 0);
        values.put(THURSDAY, 0);
        values.put(FRIDAY, 0);
        values.put(SATURDAY, 0);
        for (int day : days) {
            switch (day) {
                case Calendar.SUNDAY: {
                    values.put(SUNDAY, 1);
                    break;
                }
                case Calendar.MONDAY: {
                    values.put(MONDAY, 1);
                    break;
                }
                case Calendar.TUESDAY: {
                    values.put(TUESDAY, 1);
                    break;
                }
                case Calendar.WEDNESDAY: {
                    values.put(WEDNESDAY, 1);
                    break;
                }
                case Calendar.THURSDAY: {
                    values.put(THURSDAY, 1);
                    break;
                }
                case Calendar.FRIDAY: {
                    values.put(FRIDAY, 1);
                    break;
                }
                case Calendar.SATURDAY: {
                    values.put(SATURDAY, 1);
                }
            }
        }
    }

    /**
     * Returns the new row id, or -1 when a row with this hash already exists or the insert fails,
     * so adding the same alarm twice stores it once. Both time and real_time start at the given
     * time.
     */
    public long insertAlarm(long hash, long time, String data, int[] days) {
        long result = -1;

        Cursor alarmsCursor = queryRawByHash(hash);
        if (!alarmsCursor.moveToFirst()) {
            values.clear();

            values.put(TIME_HASH, hash);
            values.put(TIME, time);
            values.put(REAL_TIME, time);

            if (data == null) {
                data = "";
            }
            values.put(DATA, data);

            // A null days array marks a one-shot alarm (single_time = 1) and leaves the day
            // columns unset. An empty array still counts as repeating, with every flag set to 0.
            if (days != null) {
                putDays(days);
                values.put(SINGLE_TIME, 0);
            } else {
                values.put(SINGLE_TIME, 1);
            }
            result = db.insert(AlarmDbHelper.TABLE_NAME, null , values);
            AppLog.debug("Database insert %d", result);
        }
        CursorUtils.closeQuietly(alarmsCursor);
        return result;
    }

    public void updateRealTime(long hash, long realTime) {
        // Sets the next firing time on every row with this hash; the time column keeps the value
        // it was inserted with.
        String where = TIME_HASH + "=" + hash;

        ContentValues cv = new ContentValues();
        cv.put(REAL_TIME, realTime);
        db.update(AlarmDbHelper.TABLE_NAME, cv, where, null);
    }

    /**
     * Returns the matching rows ordered by time, and the caller owns the cursor.
     */
    public Cursor queryByHash(long hash) {
        String where = TIME_HASH + " like " + hash;
        Cursor cursor = db.query(AlarmDbHelper.TABLE_NAME, columns, where, null, null, null, TIME+" ASC");
        AppLog.debug("Database getCursor, size = %d", cursor.getCount());
        return cursor;
    }

    /**
     * Reads the flags of the cursor's current row, so the cursor must already be positioned. Days
     * come back in Sunday-to-Saturday order; for example, monday and friday set gives {2, 6}. When
     * no flag is 1 it returns null rather than an empty array, and callers read that as a one-shot
     * alarm.
     */
    public static int[] daysFromCursor(Cursor cursor) {
        List<Integer> daysList = new ArrayList<>();
        if (cursor.getInt(cursor.getColumnIndex(SUNDAY)) == 1) {
            daysList.add(Calendar.SUNDAY);
        }
        if (cursor.getInt(cursor.getColumnIndex(MONDAY)) == 1) {
            daysList.add(Calendar.MONDAY);
        }
        if (cursor.getInt(cursor.getColumnIndex(TUESDAY)) == 1) {
            daysList.add(Calendar.TUESDAY);
        }
        if (cursor.getInt(cursor.getColumnIndex(WEDNESDAY)) == 1) {
            daysList.add(Calendar.WEDNESDAY);
        }
        if (cursor.getInt(cursor.getColumnIndex(THURSDAY)) == 1) {
            daysList.add(Calendar.THURSDAY);
        }
        if (cursor.getInt(cursor.getColumnIndex(FRIDAY)) == 1) {
            daysList.add(Calendar.FRIDAY);
        }
        if (cursor.getInt(cursor.getColumnIndex(SATURDAY)) == 1) {
            daysList.add(Calendar.SATURDAY);
        }
        Integer[] daysIntegers = new Integer[daysList.size()];
        daysList.toArray(daysIntegers);

        int[] result = null;
        if (daysIntegers.length > 0) {
            result = new int[daysIntegers.length];
        }

        if (result != null) {
            for (int i = 0; i < daysIntegers.length; i++) {
                result[i] = daysIntegers[i];
            }
        }
        return result;
    }

    public void deleteAll() {
        db.delete(AlarmDbHelper.TABLE_NAME, null, null);
    }

    public Cursor queryAll() {
        Cursor result = db.rawQuery("SELECT * FROM " + AlarmDbHelper.TABLE_NAME + " ORDER BY time ASC ", null);
        AppLog.debug("Database getAllEntries, size = %d", result.getCount());
        return result;
    }

    public Cursor queryRawByHash(long hash) {
        return db.rawQuery("SELECT * FROM " + AlarmDbHelper.TABLE_NAME + " WHERE " + TIME_HASH + "=" + "'" + hash + "'", null);
    }

    /**
     * Returns the number of rows deleted, which is 0 for an unknown hash.
     */
    public long deleteByHash(long removeKey) {
        long result = db.delete(AlarmDbHelper.TABLE_NAME, AlarmDatabase.TIME_HASH + " = " + removeKey, null);
        AppLog.debug("Database remove %d", result);
        return result;
    }
}
