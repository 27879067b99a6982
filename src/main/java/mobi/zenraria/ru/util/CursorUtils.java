/*
 * Null-tolerant readers for the current row of an Android Cursor, looked up by column name, that
 * return null or the caller's default instead of throwing. There are also helpers to close a
 * cursor, dump one for debugging and build a loader. Each getter first checks that the cursor is
 * present, open and non-empty and that the column exists, and it logs any exception. dumpQuery
 * queries a content URI, prints every row through dumpCursor, which reads values with those
 * getters, and closes the cursor in finally.
 */
package mobi.zenraria.ru.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import mobi.zenraria.ru.AssistantApplication;

public class CursorUtils {

	/**
	 * Reads from whatever row the cursor is on, so the caller must have moved it. A fresh cursor
	 * sits before the first row; reading there throws, the exception is logged and null is
	 * returned.
	 */
	public static String getString(Cursor cursor, String key) {
		String result = null;
		try {
			if (cursor != null
					&& key != null 
					&& !cursor.isClosed()
					&& cursor.getCount() > 0) {
				// getColumnIndex gives -1 for an unknown name, so a misspelled key yields null
				// rather than an exception.
				int index = cursor.getColumnIndex(key);
				if (index >= 0 && index < cursor.getColumnCount()) {
					result = cursor.getString(index);
				}
			}
		} catch (Exception e) {
			TraceLog.logException(256, e);
		}
		return result;
	}
	
	/**
	 * Returns defval when the cursor is null, closed or empty, when the key is missing, or when
	 * the read throws; getLong and getFloat follow the same rules.
	 */
	public static int getInt(Cursor cursor, String key, int defval) {
		int result = defval;
		try {
			if (cursor != null
					&& key != null 
					&& !cursor.isClosed()
					&& cursor.getCount() > 0) {
				int index = cursor.getColumnIndex(key);
				if (index >= 0 && index < cursor.getColumnCount()) {
					result = cursor.getInt(index);
				}
			}
		} catch (Exception e) {
			TraceLog.logException(256, e);
		}
		return result;
	}
	
	public static long getLong(Cursor cursor, String key, long defval) {
		long result = defval;
		try {
			if (cursor != null 
					&& key != null 
					&& !cursor.isClosed()
					&& cursor.getCount() > 0) {
				int index = cursor.getColumnIndex(key);
				if (index >= 0 && index < cursor.getColumnCount()) {
					result = cursor.getLong(index);
				}
			}
		} catch (Exception e) {
			TraceLog.logException(256, e);
		}
		return result;
	}
	
	public static byte[] getBlob(Cursor cursor, String key) {
		byte[] result = null;
		try {
			if (cursor != null 
					&& key != null 
					&& !cursor.isClosed()
					&& cursor.getCount() > 0) {
				int index = cursor.getColumnIndex(key);
				if (index >= 0 && index < cursor.getColumnCount()) {
					result = cursor.getBlob(index);
				}
			}
		} catch (Exception e) {
			TraceLog.logException(256, e);
		}
		return result;
	}
	
	public static float getFloat(Cursor cursor, String key, float defval) {
		float result = defval;
		try {
			if (cursor != null 
					&& key != null 
					&& !cursor.isClosed()
					&& cursor.getCount() > 0) {
				int index = cursor.getColumnIndex(key);
				if (index >= 0 && index < cursor.getColumnCount()) {
					result = cursor.getFloat(index);
				}
			}
		} catch (Exception e) {
			TraceLog.logException(256, e);
		}
		return result;
	}

	/**
	 * Accepts null or an already closed cursor and logs any close error instead of throwing, so it
	 * can sit in finally blocks.
	 */
	public static void closeQuietly(Cursor cursor) {
		try {
			if (cursor == null) return;
			if (cursor.isClosed()) return;
			cursor.close();
		} catch (Exception e) {
			TraceLog.logException(256, e);
		}
	}

	/**
	 * Runs only on Honeycomb and later, the level where Cursor.getType exists. It walks forward
	 * from the current position with moveToNext, so an already moved cursor dumps only the
	 * remaining rows and ends past the last row. With prefix "q:" a row prints as "* q:_id=3,
	 * title=abc, ".
	 */
	@TargetApi(11)
	public static void dumpCursor(Cursor cursor,
			String prefix, boolean readBlob) {
		if (AssistantApplication.isHoneycomb()) {
			TraceLog.debug(256, "dump[", prefix, "]s");
			if (cursor != null) {
				TraceLog.debug(256, "count= " + cursor.getCount());
				while (cursor.moveToNext()) {
					String[] names = cursor.getColumnNames();
					StringBuilder builder = new StringBuilder();
					builder.append("* ").append(prefix);
					int i = 0;
					for (String name : names) {
						builder.append(name).append('=');
						// i follows the order of the names array, so the type is read for the
						// column named on this pass; a type not listed adds nothing after "name=".
						switch (cursor.getType(i)) {
						case Cursor.FIELD_TYPE_BLOB:
							if (readBlob) {
								byte[] b = getBlob(cursor, name);
								builder.append(new String(b));
							} else {
								builder.append("BLOB...");
							}
							break;
						case Cursor.FIELD_TYPE_FLOAT:
							builder.append(getFloat(cursor, name, -1.0f));
							break;
						case Cursor.FIELD_TYPE_INTEGER:
							builder.append(getLong(cursor, name, -1));
							break;
						case Cursor.FIELD_TYPE_NULL:
							builder.append("NULL");
							break;
						case Cursor.FIELD_TYPE_STRING:
							builder.append(getString(cursor, name));
							break;
						}
						i++;
						builder.append(", ");
					}
					TraceLog.debug(256, builder);
				}
			} else {
				TraceLog.debug(256, "NULL cursor");
			}
		}
	}

	/**
	 * A null projection, selection and sort order dump every column and row; errors are logged,
	 * and the cursor is closed either way.
	 */
	public static void dumpQuery(ContentResolver resolver, Uri uri,
			String prefix, boolean readBlob) {
		Cursor cursor = null;
		try {
			cursor = resolver.query(uri, null /* all columns */,
					null /* all rows */, null, null /* default sort order */);
			dumpCursor(cursor, prefix, readBlob);
		} catch (Exception e) {
			TraceLog.logException(256, e);
		} finally {
			closeQuietly(cursor);
		}
	}
	
	/**
	 * Logs any failure while building the loader and rethrows it wrapped in an AppException of
	 * type 4, so callers deal with a single exception type.
	 */
	public static android.support.v4.content.CursorLoader createQueryLoader(Context context, QueryParams query, LoadErrorListener listener) {
		TraceLog.debug(256, "query = ", query);
		try {
			return new SafeCursorLoader(context, query, listener);
		} catch (Exception e) {
			TraceLog.logException(256, e);
			throw new AppException(e).setType(4);
		}
	}

}
