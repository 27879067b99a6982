/*
 * Events are written one at a time with insertEvent, read back in full with queryAll and
 * fromCursor, and removed a session at a time with deleteBySessionId. All of these go through the
 * ContentResolver using the Stat URI. In StatEvent, the state field carries the row id and the
 * label field carries the session id.
 */
package mobi.zenraria.ru.database;

import android.content.ContentValues;
import android.database.Cursor;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.analytics.StatEvent;
import mobi.zenraria.ru.util.CursorUtils;

/**
 * Local queue of analytics events stored in the Stat table, mapped to and from StatEvent.
 */
public class StatTable {

    private static String[] columns = {
            "_id", "event_type", "timestamp", "request", "agent", "session_id"
    };

    /**
     * _id autoincrements, so SQLite assigns a fresh id when an insert gives none. An insert with
     * an id that already exists replaces that row through the conflict clause.
     */
    public static String createTable() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ").append("Stat").append(" (");

        builder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(',');
        builder.append("event_type").append(" TEXT").append(',');
        builder.append("timestamp").append(" INTEGER DEFAULT ").append(-1).append(',');
        builder.append("request").append(" TEXT").append(',');
        builder.append("agent").append(" TEXT").append(',');
        builder.append("session_id").append(" TEXT").append(',');

        builder.append("UNIQUE (").append("_id").append(") ON CONFLICT REPLACE);");
        return builder.toString();
    }

    /**
     * Reverses toContentValues: _id goes into state, event_type into typeId, and session_id into
     * label.
     */
    public static StatEvent fromCursor(Cursor cursor) {
        StatEvent obj = new StatEvent();
        obj.setState(readId( cursor ));
        obj.setAgent(readAgent( cursor ));
        obj.setTypeId(readEventType( cursor ));
        obj.setRequest(readRequest( cursor ));
        obj.setTimestamp( readTimestamp(cursor) );
        obj.setLabel(readSessionId( cursor ));
        return obj;
    }

    /**
     * The -1 fallback is the same marker toContentValues treats as having no id.
     */
    public static int readId(Cursor cursor) {
        return CursorUtils.getInt(cursor, "_id", -1);
    }

    public static String readAgent(Cursor cursor) {
        return CursorUtils.getString(cursor, "agent");
    }

    public static String readEventType(Cursor cursor) {
        return CursorUtils.getString(cursor, "event_type");
    }

    public static String readRequest(Cursor cursor) {
        return CursorUtils.getString(cursor, "request");
    }

    public static String readSessionId(Cursor cursor) {
        return CursorUtils.getString(cursor, "session_id");
    }

    /**
     * -1 is the fallback used when no timestamp value is read, matching the column default.
     */
    public static long readTimestamp(Cursor cursor) {
        return CursorUtils.getLong(cursor, "timestamp", -1L);
    }

    public static void insertEvent(StatEvent item) {
        ContentValues values = toContentValues(item);
        AssistantApplication.getAppContext().getContentResolver().insert(Uris.getStatUri(), values);
    }

    /**
     * Removes every stored event whose session_id equals the argument; other sessions' rows are
     * untouched.
     */
    public static void deleteBySessionId(String sessionId) {
        AssistantApplication.getAppContext().getContentResolver().delete(Uris.getStatUri(), "session_id=?", new String[]{sessionId});
    }

    /**
     * Returns every row in no set order, and the caller must close the cursor.
     */
    public static Cursor queryAll() {
        return AssistantApplication.getAppContext().getContentResolver().query(Uris.getStatUri(), columns, null, null, null);
    }

    /**
     * Returns null for a null event, and timestamp is always written, even when it is -1.
     */
    static ContentValues toContentValues(StatEvent item) {
        if (item == null) {
            return null;
        }
        final ContentValues values = new ContentValues();
        // -1 means no id yet, so the row id is generated
        if (item.getState() != -1) {
            values.put("_id", item.getState());
        }
        values.put("agent", item.getAgent());
        values.put("event_type", item.getTypeId());
        values.put("request", item.getRequest());
        values.put("timestamp", item.getTimestamp());
        values.put("session_id", item.getLabel());
        return values;
    }
}
