/*
 * Maps NotificationItem objects to and from rows of a Notifications table behind the app's content
 * provider. The query builders fill a QueryParams with the shared column projection and a
 * selection. queryById and queryByAlias run those queries, read the first row with fromCursor and
 * close the cursor. Writes go the other way through toContentValues, which copies every field
 * including the id, so insert, update and delete all address a row by its _id.
 */
package mobi.zenraria.ru.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.notification.NotificationItem;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

public class NotificationTable {
	public static final String TABLE_NAME = "Notifications";
	public static final String ID = "_id";
	public static final String TITLE = "title";
	public static final String TICKER = "ticker";
	public static final String MESSAGE = "message";
	public static final String DATA = "data";

	
	public static final String ALIAS = "alias";
	public static final String SHOW_TIME = "showTime";
	public static final String TIME_EXP = "timeExp";
	public static final String TYPE = "type";
	
	
	
	/**
	 * Lists every column fromCursor reads. All three query builders share it, so a column added to
	 * the schema must also be added here to be loaded.
	 */
	private static String[] projection = new String[] {
		ID,
		TITLE,
		TICKER,
		MESSAGE,
		DATA,
		ALIAS,
		SHOW_TIME,
		TIME_EXP,
		TYPE
	};
	
	/**
	 * Text columns default to NULL, while showTime and timeExp default to 0. Because of the
	 * replace-on-conflict clause, inserting an item whose id already exists overwrites the stored
	 * row.
	 */
	public static String getCreateSql() {
		StringBuilder buf = new StringBuilder();
		buf.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		buf.append(ID).append(" INTEGER PRIMARY KEY").append(',');
		buf.append(TITLE).append(" TEXT").append(',');
		buf.append(TICKER).append(" TEXT").append(',');
		buf.append(MESSAGE).append(" TEXT").append(',');
		buf.append(DATA).append(" TEXT").append(',');
		buf.append(ALIAS).append(" TEXT").append(',');
		buf.append(TYPE).append(" TEXT").append(',');
		buf.append(SHOW_TIME).append(" INTEGER DEFAULT 0").append(',');
		buf.append(TIME_EXP).append(" INTEGER DEFAULT 0").append(',');
		
		buf.append("UNIQUE (_id) ON CONFLICT REPLACE);");
		return buf.toString();
	}
	
	public static QueryParams buildIdQuery(long id) {
		QueryParams params =  new QueryParams();
		params.uri = Uris.getNotificationUri();
		params.selection = ID +"= ?";
		params.selectionArgs = new String[]{String.valueOf(id)};
		params.projection = projection;
		return params;
	}
	
	public static QueryParams buildAliasQuery(String alias) {
		QueryParams params =  new QueryParams();
		params.uri = Uris.getNotificationUri();
		params.selection = ALIAS +"= ?";
		params.selectionArgs = new String[]{alias};
		params.projection = projection;
		return params;
	}
	
	/**
	 * Has no selection, so it matches every row.
	 */
	public static QueryParams buildAllQuery() {
		QueryParams params =  new QueryParams();
		params.uri = Uris.getNotificationUri();
		params.projection = projection;
		return params;
	}
	
	/**
	 * Returns null for a null item. The id is included, so an insert reuses the item's own id as
	 * the row key.
	 */
	static ContentValues toContentValues(NotificationItem data) {
		if (data == null) {
			return null;
		}
		ContentValues cv = new ContentValues();
        cv.put(ID, data.getId());
        cv.put(TITLE, data.getTitle());
        cv.put(TICKER, data.getTicker());
        cv.put(MESSAGE, data.getMessage());
        cv.put(DATA, data.getData());
        cv.put(ALIAS, data.getAlias());
        cv.put(SHOW_TIME, data.getShowTime());        
        cv.put(TIME_EXP, data.getTimeExp());
        cv.put(TYPE, data.getType());
        return cv;
	}
	

	private static long getId(Cursor c) {
		return CursorUtils.getLong(c, ID, -1);
	}
	
	private static long getShowTime(Cursor c) {
		return CursorUtils.getLong(c, SHOW_TIME, -1);
	}
	
	private static long getTimeExp(Cursor c) {
		return CursorUtils.getLong(c, TIME_EXP, -1);
	}

	private static String getTitle(Cursor c) {
		return CursorUtils.getString(c, TITLE);
	}
	
	private static String getTicker(Cursor c) {
		return CursorUtils.getString(c, TICKER);
	}
	
	private static String getMessage(Cursor c) {
		return CursorUtils.getString(c, MESSAGE);
	}
	
	private static String getData(Cursor c) {
		return CursorUtils.getString(c, DATA);
	}
	
	private static String getAlias(Cursor c) {
		return CursorUtils.getString(c, ALIAS);
	}
	
	private static String getType(Cursor c) {
		return CursorUtils.getString(c, TYPE);
	}

	/**
	 * Reads only the cursor's current row and neither moves nor closes it. The caller must
	 * position the cursor first, as the query methods do with moveToFirst.
	 */
	public static NotificationItem fromCursor(Cursor c) {
		NotificationItem push = new NotificationItem();
		push.setId(getId(c));
		push.setTitle(getTitle(c));
		push.setTicker(getTicker(c));
		push.setMessage(getMessage(c));
		push.setAlias(getAlias(c));
		push.setData(getData(c));
		push.setShowTime(getShowTime(c));
		push.setTimeExp(getTimeExp(c));
		push.setType(getType(c));
		return push;
	}
	
	/**
	 * Returns null when no cursor comes back or no row has this id. The finally block closes the
	 * cursor on both the found and the not-found paths.
	 */
	public static NotificationItem queryById(long id) {
		Cursor c = null;
		QueryParams params = buildIdQuery(id);
		 try {
			Context context = AssistantApplication.getAppContext();
			ContentResolver cr = context.getContentResolver();
			c = cr.query(params.uri, params.projection, 
					params.selection, params.selectionArgs, 
					params.sortOrder);
            if (c != null && c.moveToFirst()) {
                return NotificationTable.fromCursor(c);
            }


        } finally {
            CursorUtils.closeQuietly(c);
        }
		return null;
	}
	
	/**
	 * The schema does not make alias unique, so when several rows share one alias only the first
	 * row the provider returns is used.
	 */
	public static NotificationItem queryByAlias(String alias) {
		Cursor c = null;
		QueryParams params = buildAliasQuery(alias);
		 try {
			Context context = AssistantApplication.getAppContext();
			ContentResolver cr = context.getContentResolver();
			c = cr.query(params.uri, params.projection, 
					params.selection, params.selectionArgs, 
					params.sortOrder);
            if (c != null && c.moveToFirst()) {
                return NotificationTable.fromCursor(c);
            }


        } finally {
            CursorUtils.closeQuietly(c);
        }
		return null;
	}
	
	/**
	 * The item must not be null: toContentValues would return null and data.getId() would then
	 * throw. The debug line is written whatever number of rows the update touched.
	 */
	public static void updateNotification(NotificationItem data) {
		ContentValues cv = toContentValues(data);
		
		QueryParams params = buildIdQuery(data.getId());
		Context context = AssistantApplication.getAppContext();
		ContentResolver cr = context.getContentResolver();
		cr.update(params.uri, cv, params.selection, params.selectionArgs);
		TraceLog.debug(65536, "Update push id: "+data.getId());
	}
	
	public static void insertNotification(NotificationItem data) {
		ContentValues cv = toContentValues(data);
		Context context = AssistantApplication.getAppContext();
		ContentResolver cr = context.getContentResolver();
		// The returned row Uri is only logged.
		Uri uri = cr.insert(Uris.getNotificationUri(), cv);
		TraceLog.debug(65536, "Save push Uri: "+uri);
	}
	
	/**
	 * Reuses the id query's selection, so at most one row is removed.
	 */
	public static void deleteById(long id) {
		QueryParams params = buildIdQuery(id);
		Context context = AssistantApplication.getAppContext();
		ContentResolver cr = context.getContentResolver();
		cr.delete(params.uri, params.selection, params.selectionArgs);
	}

}
