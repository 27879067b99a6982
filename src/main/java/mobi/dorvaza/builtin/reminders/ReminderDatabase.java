/*
 * Stores reminders as rows of the SQLite reminders table and offers insert, delete, update and
 * query helpers over it. getInstance hands out one shared object per process, and its constructor
 * opens the writable database through ReminderDbHelper, so the table exists before any method
 * runs. The query methods return open cursors ordered by time, and callers own and must close
 * them.
 */
package mobi.dorvaza.builtin.reminders;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import mobi.dorvaza.format.AppLog;

public class ReminderDatabase {

    private ReminderDbHelper dbHelper;

    private SQLiteDatabase database;

    private String[] columns = {
        "_id",
        "time",
        "note",
        "uris",
        "data"
    };

    private ContentValues values;

    private static ReminderDatabase instance;

    private ReminderDatabase(Context ctx) {
        dbHelper = new ReminderDbHelper(ctx, "reminders_db");
        database = dbHelper.getWritableDatabase();
        values = new ContentValues(4);
    }

    /**
     * Creates the instance on the first call with the given context; later calls ignore their
     * argument and return the same object.
     */
    public static ReminderDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ReminderDatabase(context);
        }

        return  instance;
    }

    /**
     * Reuses the shared values field, cleared first so keys from an earlier insert cannot leak in;
     * the ringtone goes to the data column. Returns the new row id, or -1 when
     * SQLiteDatabase.insert fails.
     */
    public long addReminder(long time, String text, String uris, String ringtone) {
        values.clear();

        values.put("time", time);
        values.put("note", text);
        values.put("uris", uris);
        values.put("data", ringtone);

        long id = database.insert("reminders", null, values);
        AppLog.debug("Database insert %d", id);
        return id;
    }

    public Cursor queryByTime(long time) {
        String selection = "time like "
                + time;

        Cursor cursor = database.query("reminders",
                columns, selection, null, null, null,
                "time ASC");

        AppLog.debug("Database getCursor, size = %d", cursor.getCount());
        return cursor;
    }

    public void clearAll() {
        database.delete("reminders", null, null);
    }

    public Cursor queryAll() {
        String query = "SELECT * FROM reminders ORDER BY time ASC ";
        Cursor cursor = database.rawQuery(query, null);
        AppLog.debug("Database getAllEntries, size = %d", cursor.getCount());
        return cursor;
    }

    /**
     * Deletes every row whose time equals the argument, matching on time rather than _id, so
     * reminders that share a time are removed together; returns the number of rows deleted.
     */
    public long removeReminder(long time) {
        long n = database.delete("reminders",
                "time = " + time,
                null);
        AppLog.debug("Database remove %d", n);
        return n;
    }

    public void updateTime(long oldTime, long newTime) {
        String whereClause = "time=" + oldTime;
        ContentValues values = new ContentValues();
        values.put("time", newTime);
        database.update("reminders", values, whereClause, null);
    }
}
