/*
 * Opens the reminders database at schema version 21, creates the table on first use and adds the
 * data column to older tables that lack it.
 */
package mobi.dorvaza.builtin.reminders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ReminderDbHelper extends SQLiteOpenHelper {

    public ReminderDbHelper(Context context, String name) {
        super(context, name, null, 21);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE reminders(_id INTEGER,time VARCHAR(50), note VARCHAR(50), uris VARCHAR(255), data VARCHAR(255) )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            // LIMIT 0 returns no rows but still reports the column names, which is enough to tell
            // whether data already exists before ALTER TABLE runs.
            Cursor cursor = db.rawQuery("SELECT * FROM reminders LIMIT 0", null);
            boolean hasData;
            try {
                hasData = cursor.getColumnIndex("data") != -1;
            } finally {
                cursor.close();
            }
            if (!hasData) {
                db.execSQL("ALTER TABLE reminders ADD COLUMN data VARCHAR(255)");
            }
        } else {
            db.execSQL("DROP TABLE IF EXISTS reminders");
            onCreate(db);
        }
    }
}
