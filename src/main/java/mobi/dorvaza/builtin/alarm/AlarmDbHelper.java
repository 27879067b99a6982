/*
 * Creates and migrates the SQLite schema behind AlarmDatabase. A database at version 20 is
 * upgraded in place: real_time is added and filled with each alarm's next firing time, then a
 * RETRACT broadcast makes WakeUpReceiver reschedule. An upgrade from any other version drops the
 * table and recreates it, which discards all stored alarms.
 */
package mobi.dorvaza.builtin.alarm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

import mobi.dorvaza.format.AppLog;

class AlarmDbHelper  extends SQLiteOpenHelper {

    private Context context;
    final AlarmDatabase owner;
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases.
     */
    private final static int DATABASE_VERSION = 30;
    public final static String TABLE_NAME = "alarms";

    public AlarmDbHelper(AlarmDatabase owner, Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
        this.owner = owner;

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is a plain INTEGER with no key or uniqueness constraint. The hash and the times go
        // into VARCHAR columns but are read back with getLong.
        String sql = "CREATE TABLE " + TABLE_NAME + "(" +
                "_id INTEGER," +
                AlarmDatabase.TIME_HASH + " VARCHAR(50), " +
                AlarmDatabase.TIME + " VARCHAR(50), " +
                AlarmDatabase.REAL_TIME + " VARCHAR(50), " +
                AlarmDatabase.SUNDAY + " INTEGER," +
                AlarmDatabase.MONDAY + " INTEGER," +
                AlarmDatabase.TUESDAY + " INTEGER," +
                AlarmDatabase.WEDNESDAY + " INTEGER," +
                AlarmDatabase.THURSDAY + " INTEGER," +
                AlarmDatabase.FRIDAY + " INTEGER," +
                AlarmDatabase.SATURDAY + " INTEGER, " +
                AlarmDatabase.DATA + " VARCHAR(50), " +
                AlarmDatabase.SINGLE_TIME + " INTEGER )";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 20) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + AlarmDatabase.REAL_TIME + " VARCHAR(50);");

            Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY time ASC ", null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long hash = cursor.getLong(cursor.getColumnIndex(AlarmDatabase.TIME_HASH));
                    int[] days = AlarmDatabase.daysFromCursor(cursor);
                    // Uses the stored time and day flags; for a one-shot alarm days is null, so
                    // nextAlarmTime returns the stored time itself.
                    Calendar factAlarm = AlarmUtils.nextAlarmTime(cursor.getLong(cursor.getColumnIndex(AlarmDatabase.TIME)), days);

                    String where = AlarmDatabase.TIME_HASH + "=" + hash;

                    ContentValues cv = new ContentValues();
                    cv.put(AlarmDatabase.REAL_TIME, factAlarm.getTimeInMillis());
                    db.update(TABLE_NAME, cv, where, null);

                    AppLog.debug("WakeUp: factTimeChanged to %s", factAlarm.getTime());

                } while (cursor.moveToNext());
            }
            // Sent once every row has its real_time, so WakeUpReceiver schedules from the new
            // values.
            Intent retract = new Intent(context, WakeUpReceiver.class);
            retract.setAction("mobi.dorvaza.builtin.alarm.intent.action.RETRACT");
            context.sendBroadcast(retract);
        } else {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
