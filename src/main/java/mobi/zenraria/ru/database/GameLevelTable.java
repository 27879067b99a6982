/*
 * Maps game levels between the GameLevels SQLite table and GameLevel objects through the app's
 * ContentResolver. createTableSql defines the schema, allLevelsQuery supplies an ordered query for
 * callers, and fromCursor turns one row into a GameLevel. toContentValues feeds insert and
 * replaceAll, and replaceAll clears the table and reinserts the given levels in batches of
 * provider operations. Rows are keyed by alias, which is what the table's REPLACE rule matches on.
 */
package mobi.zenraria.ru.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.question.GameLevel;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

public class GameLevelTable {

    public static final String TABLE_NAME    = "GameLevels";
    public static final String COLUMN_ALIAS  = "alias";
    public static final String COLUMN_TITLE  = "title";

    public static final String COLUMN_POSITION   = "position";
    public static final String COLUMN_OPENED     = "opened";
    public static final String COLUMN_UNLOCK_PRICE = "unlock_price";
    public static final String COLUMN_ID         = "_id";

    private static String[] projection = new String[]{
            COLUMN_ID,
            COLUMN_ALIAS,
            COLUMN_TITLE,
            COLUMN_POSITION,
            COLUMN_OPENED,
            COLUMN_UNLOCK_PRICE
    };

    public static String createTableSql() {

        // An insert whose alias matches an existing row replaces that row. alias is nullable here,
        // and SQLite treats NULLs as distinct under UNIQUE, so levels without an alias never
        // replace each other.
        final String TABLE_CONST = "UNIQUE (" + COLUMN_ALIAS + ") ON CONFLICT REPLACE";

        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");

        // toContentValues never sets _id, so SQLite assigns it as the rowid on each insert.
        sb.append(COLUMN_ID).append(" INTEGER PRIMARY KEY").append(',');
        sb.append(COLUMN_ALIAS).append(" TEXT").append(',');

        sb.append(COLUMN_TITLE).append(" TEXT").append(',');

        sb.append(COLUMN_POSITION).append(" INTEGER DEFAULT ").append(-1).append(',');
        // opened is stored as an integer flag; readOpened treats only 1 as true.
        sb.append(COLUMN_OPENED).append(" INTEGER DEFAULT 0").append(',');
        sb.append(COLUMN_UNLOCK_PRICE).append(" INTEGER DEFAULT 0").append(',');

        sb.append(TABLE_CONST).append(");");
        return sb.toString();
    }

    /**
     * Levels are sorted by position ascending; rows without a position hold -1 and come first.
     */
    public static QueryParams allLevelsQuery() {
        final QueryParams qp = new QueryParams();
        qp.uri = Uris.getGameLevelUri();
        qp.projection = projection;
        qp.sortOrder = COLUMN_POSITION + " ASC";
        return qp;
    }

    public static GameLevel fromCursor(Cursor c) {
        GameLevel obj = new GameLevel();
        obj.setId(readId(c));
        obj.setAlias(readAlias(c));
        obj.setTitle(readTitle(c));
        obj.setPosition(readPosition(c));
        obj.setOpened(readOpened(c));
        obj.setUnlockPrice(readUnlockPrice(c));

        return obj;
    }

    public static int readId(Cursor c) {
        return CursorUtils.getInt(c, COLUMN_ID, -1);
    }

    public static int readPosition(Cursor c) {
        return CursorUtils.getInt(c, COLUMN_POSITION, -1);
    }

    public static String readAlias(Cursor c) {
        return CursorUtils.getString(c, COLUMN_ALIAS);
    }

    public static String readTitle(Cursor c) {
        return CursorUtils.getString(c, COLUMN_TITLE);
    }

    /**
     * -1 is the fallback handed to CursorUtils, and anything other than 1, including that
     * fallback, reads as not opened.
     */
    public static boolean  readOpened(Cursor c) {
        return CursorUtils.getInt(c, COLUMN_OPENED, -1)==1;
    }

    public static int readUnlockPrice(Cursor c) {
        // Unlike the other integer reads here, the fallback is 0, the same as the column default.
        return CursorUtils.getInt(c, COLUMN_UNLOCK_PRICE, 0);
    }

    /**
     * Inserts one level; the returned URI is dropped.
     */
    public static void insert(GameLevel record) {
        final ContentValues cv = GameLevelTable.toContentValues(record);
        final AssistantApplication app = AssistantApplication.getInstance();
        final ContentResolver resolver = app.getContentResolver();

        resolver.insert(Uris.getGameLevelUri(), cv);
    }

    /**
     * Replaces all levels with lst. A null list logs a warning and changes nothing, and an empty
     * list leaves the table empty.
     */
    public static void replaceAll(final Iterable<GameLevel> lst) {
        if (lst == null) {
            TraceLog.warning(256);
            return;
        }

        TraceLog.verbose(256);

        final AssistantApplication app = AssistantApplication.getInstance();
        final ContentResolver resolver = app.getContentResolver();

        try {
            final ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            // clear the table before inserting the new set
            final ContentProviderOperation.Builder op0 =
                    ContentProviderOperation.newDelete(Uris.getGameLevelUri());

            ops.add(op0.build());

            ContentValues values;

            for (final GameLevel record : lst) {
                values = GameLevelTable.toContentValues(record);

                if (values == null)
                {
                    TraceLog.warning(256, "values=null");
                    continue;
                }

                final ContentProviderOperation.Builder op =
                        ContentProviderOperation.newInsert(Uris.getGameLevelUri());

                op.withValues(values);
                ops.add(op.build());

                // Flushes once the list exceeds 1000 operations: the first batch carries the
                // delete plus 1000 inserts, and later batches carry 1001 inserts each. Batches
                // apply separately, so a failure in a later one keeps the rows already written.
                if (ops.size() > 1000) {
                    resolver.applyBatch("mobi.zenraria.game.android.ru.db.main", ops);
                    ops.clear();
                }
            }

            // Applies whatever is left, which may be an empty list if the last flush just cleared
            // it.
            resolver.applyBatch("mobi.zenraria.game.android.ru.db.main", ops);
        } catch (Exception ex) {
            // Checked provider exceptions are logged and rethrown as AppException with code 4.
            TraceLog.logException(256, ex);
            throw new AppException(ex).withCode(4);
        }
    }

    /**
     * Returns null for a null level, which replaceAll skips. The id is left out, so a reinserted
     * level gets its _id from SQLite rather than from GameLevel.getId().
     */
    static ContentValues toContentValues(GameLevel record) {
        ContentValues cv = null;
        if (record != null) {
            cv = new ContentValues();

            cv.put(COLUMN_ALIAS, record.getAlias());
            cv.put(COLUMN_TITLE, record.getTitle());

            cv.put(COLUMN_POSITION, record.getPosition());

            // The opened flag is put as a Boolean value; readOpened expects it to be stored as 1
            // for true.
            cv.put(COLUMN_OPENED, record.isOpened());
            cv.put(COLUMN_UNLOCK_PRICE, record.getUnlockPrice());
        }
        return cv;
    }
}
