/*
 * Stores a few long values in a one-row Mood table reached through the app's content provider.
 * getCreateSql defines the table. createInstallQuery builds a query for one column of the fixed
 * row, queryLong runs that query, and save writes one column back by inserting the fixed id,
 * relying on the table's replace-on-conflict rule. The install-time and last-visit accessors are
 * thin getter and setter pairs over queryLong and save.
 */
package mobi.zenraria.ru.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.QueryParams;

public class MoodTable {
	private static final String TABLE_NAME = "Mood";
	private static final String ID = "_id";
	private static final String INSTALL_TIME = "installTime";
	public static final String SUITE_CHANGE_COUNT = "suiteChangeCount";
	public static final String SUITE_TIME = "suiteTime";
	private static final String LAST_VISIT = "lastVisit";
	
	// The table keeps a single row under this id
	private static final int MOOD_ID = 666;
	
	/**
	 * Every column besides _id is an INTEGER defaulting to 0, which is also what queryLong returns
	 * when nothing is found. The closing UNIQUE ... ON CONFLICT REPLACE clause makes an insert
	 * with an _id already present replace that row instead of failing, and save depends on this.
	 */
	public static String getCreateSql() {
		StringBuilder buf = new StringBuilder();
		buf.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		buf.append(ID).append(" INTEGER PRIMARY KEY").append(',');
		buf.append(INSTALL_TIME).append(" INTEGER DEFAULT 0").append(',');
		buf.append("longPress").append(" INTEGER DEFAULT 0").append(',');
		buf.append("neck").append(" INTEGER DEFAULT 0").append(',');
		buf.append("shoulder_right").append(" INTEGER DEFAULT 0").append(',');
		buf.append("waist_right").append(" INTEGER DEFAULT 0").append(',');
		buf.append("waist_left").append(" INTEGER DEFAULT 0").append(',');
		buf.append("waistTap").append(" INTEGER DEFAULT 0").append(',');
		buf.append("waistDoubleTap").append(" INTEGER DEFAULT 0").append(',');
		buf.append(LAST_VISIT).append(" INTEGER DEFAULT 0").append(',');
		buf.append("motivation").append(" INTEGER DEFAULT 0").append(',');
		buf.append("level").append(" INTEGER DEFAULT 0").append(',');
		buf.append("visitCount").append(" INTEGER DEFAULT 0").append(',');
		buf.append(SUITE_CHANGE_COUNT).append(" INTEGER DEFAULT 0").append(',');
		buf.append(SUITE_TIME).append(" INTEGER DEFAULT 0").append(',');
		
		buf.append("UNIQUE (_id) ON CONFLICT REPLACE);");
		return buf.toString();
	}
	
	/**
	 * The projection holds only the requested column and the selection pins the fixed row id, so
	 * the cursor has at most one row with one column.
	 */
	public static QueryParams createInstallQuery(String action) {
		QueryParams params = new QueryParams();
		params.uri = Uris.getMoodUri();
		params.projection = new String[]{action};
		params.selection = ID + "=? ";
		params.selectionArgs = new String[]{String.valueOf(MOOD_ID)};
		return params;
	}
	/**
	 * Returns 0 when the provider gives no cursor or the row does not exist yet, for example
	 * before the first save. The cursor is closed in finally even if reading throws.
	 */
	private static long queryLong(String action) {
		long time=0;
		QueryParams params = createInstallQuery(action);
		Context context = AssistantApplication.getAppContext();
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(params.uri, params.projection, params.selection, params.selectionArgs, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					time = CursorUtils.getLong(cursor, action, 0);
				}
			} finally {
				CursorUtils.closeQuietly(cursor);
			}
		}
		return time;
	}
	public static long getInstallTime() {
		return queryLong(INSTALL_TIME);
	}
	
	/**
	 * Writes one column of the fixed row by insert rather than update, so the first call creates
	 * the row. Later calls with the same _id go through the table's replace rule.
	 */
	private static void save(String action, long value) {
		ContentValues cv = new ContentValues();
		cv.put(ID, MOOD_ID);
		cv.put(action, value);
		Context context = AssistantApplication.getAppContext();
		ContentResolver cr = context.getContentResolver();
		cr.insert(Uris.getMoodUri(), cv);
	}
	public static void setInstallTime(long value) {
		save(INSTALL_TIME, value);
	}
	
	public static void setLastVisit(long value) {
		save(LAST_VISIT, value);
	}

	public static long getLastVisit() {
		return queryLong(LAST_VISIT);
	}
	

}
