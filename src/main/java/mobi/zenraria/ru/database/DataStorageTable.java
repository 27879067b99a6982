/*
 * Stores JSON-encoded records in the DataStorage table and reads them back as ErrorDetails objects
 * through the ContentResolver. insertJsonRecord builds the JSON, wraps it in an ErrorDetails with
 * data type 0 and inserts it via toContentValues. loadAll queries rows of data type 0 and converts
 * each one with fromCursor. The ErrorDetails fields are reused as storage: errorCode holds _id,
 * errorMessage holds the data text and errorType holds data_type.
 */
package mobi.zenraria.ru.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.ErrorDetails;

import org.json.JSONException;
import org.json.JSONObject;

public class DataStorageTable {

    public static final String TABLE_NAME = "DataStorage";

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DATA_TYPE = "data_type";
    public static final String COLUMN_DATA = "data";

    private static String[] projection = {
            COLUMN_ID,
            COLUMN_DATA_TYPE,
            COLUMN_DATA
    };

    public static String createTableSql()
    {
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows. The REPLACE rule makes
        // an insert that carries an existing _id overwrite that row.
        final String TABLE_CONST = "UNIQUE (" + COLUMN_ID + ") ON CONFLICT REPLACE";

        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
        sb.append(COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(',');
        sb.append(COLUMN_DATA_TYPE).append(" INTEGER DEFAULT ").append(-1).append(',');
        sb.append(COLUMN_DATA).append(" TEXT").append(',');
        sb.append(TABLE_CONST).append(");");
        return sb.toString();
    }

    public static ErrorDetails fromCursor(Cursor c) {
        final ErrorDetails details = new ErrorDetails();
        details.setErrorCode(readId(c));
        details.setErrorMessage(readData(c));
        details.setErrorType(readDataType(c));
        return details;
    }

    public static int readId(Cursor c) {
        return CursorUtils.getInt(c, COLUMN_ID, -1);
    }

    public static String readData(Cursor c) {
        return CursorUtils.getString(c, COLUMN_DATA);
    }

    public static int readDataType(Cursor c) {
        return CursorUtils.getInt(c, COLUMN_DATA_TYPE, -1);
    }

    public static void deleteByKey(String key) {
        final AssistantApplication app = AssistantApplication.getInstance();
        final ContentResolver resolver = app.getContentResolver();
        final Uri uri = Uris.getUriWithPath(key);
        resolver.delete(uri, null, null);
    }

    /**
     * Builds the data text and skips null parameters, so insertJsonRecord(3, "a", null) stores
     * {"type":3,"param1":"a"}. The JSON type is separate from the data_type column, which is set
     * to 0 so that loadAll finds the row. Returns the URI from the provider insert.
     */
    public static Uri insertJsonRecord(int type, String p1, String p2) {
        final JSONObject jo = new JSONObject();
        try {
            jo.put("type", type);
            if (p1 != null) {
                jo.put("param1", p1);
            }

            if (p2 != null) {
                jo.put("param2", p2);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final ErrorDetails record = new ErrorDetails();
        record.setErrorType(0);
        record.setErrorMessage(jo.toString());

        return insertRecord(record);
    }

    private static Uri insertRecord(ErrorDetails record) {
        final ContentValues cv = toContentValues(record);
        final AssistantApplication app = AssistantApplication.getInstance();
        final ContentResolver resolver = app.getContentResolver();

        return resolver.insert(Uris.getDataStorageUri(), cv);
    }

    /**
     * Returns every row with data_type 0 in provider order, since no sort order is given. The list
     * is empty if the cursor is null or has no rows.
     */
    public static ArrayList<ErrorDetails> loadAll() {
        final ArrayList<ErrorDetails> list = new ArrayList<>();
        Cursor c  = null;
        try {

            final AssistantApplication app = AssistantApplication.getInstance();
            final ContentResolver resolver = app.getContentResolver();
            final String selection = COLUMN_DATA_TYPE + "=?";

            c = resolver.query(Uris.getDataStorageUri(), projection, selection, new String[]{String.valueOf(0)}, null);

            // Calling moveToFirst before the do-while keeps an empty cursor from reaching
            // fromCursor.
            if (c != null && c.moveToFirst()) {
                do {
                    list.add(fromCursor(c));
                } while (c.moveToNext());
            }

        } finally {
            // Runs even if fromCursor throws, so the cursor is not left open.
            CursorUtils.closeQuietly(c);
        }

        return list;
    }

    static ContentValues toContentValues(ErrorDetails details) {
        ContentValues cv = null;
        if (details != null) {
            cv = new ContentValues();

            // -1 means no id yet; let the database assign one
            if (details.getErrorCode() != -1) {
                cv.put(COLUMN_ID, details.getErrorCode());
            }

            cv.put(COLUMN_DATA, details.getErrorMessage());
            cv.put(COLUMN_DATA_TYPE, details.getErrorType());
        }
        return cv;
    }

}
