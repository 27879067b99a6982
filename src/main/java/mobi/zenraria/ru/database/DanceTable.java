/*
 * Maps dance records between the Dances SQLite table and Dance objects, going through the app's
 * ContentResolver. createTableSql yields the schema, and allDancesQuery and aliasQuery package the
 * URI, column list and ordering into QueryParams for callers. fromCursor reads one row through the
 * read helpers, and toContentValues goes the other way to feed insert and replaceAll. replaceAll
 * deletes every row and reinserts the given list in batched provider operations. The column names
 * are shared constants, so the schema, the projection and both mapping directions must change
 * together.
 */
package mobi.zenraria.ru.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.model.Dance;
import mobi.zenraria.ru.serverapi.model.PriceTier;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

public class DanceTable
{
    private static final String TABLE_NAME = "Dances";

    private static final String COLUMN_ACTIVE_STEP = "active_step";
    private static final String COLUMN_ALIAS = "alias";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_META = "meta";
    private static final String COLUMN_VIDEO_VER = "video_version";
    private static final String COLUMN_AUDIO_VER = "audio_version";
    private static final String COLUMN_POSITION = "position";
    private static final String COLUMN_STEPS = "steps";
    private static final String COLUMN_THUMB_URL = "thumb_url";
    private static final String COLUMN_FULL_PRICE = "full_price";
    private static final String COLUMN_DELETED = "deleted";

    /**
     * Columns returned by both queries; fromCursor reads only what a cursor built from this list
     * contains, so a column added to the schema must also be listed here before fromCursor can see
     * it.
     */
    private static String[] projection = {
            COLUMN_ID,
            COLUMN_ALIAS,
            COLUMN_THUMB_URL,
            COLUMN_NAME,
            COLUMN_META,
            COLUMN_STEPS,
            COLUMN_ACTIVE_STEP,
            COLUMN_POSITION,
            COLUMN_VIDEO_VER,
            COLUMN_AUDIO_VER,
            COLUMN_FULL_PRICE
    };

    /**
     * Builds the CREATE TABLE statement, for example "CREATE TABLE Dances (_id INTEGER PRIMARY
     * KEY,alias TEXT NOT NULL,thumb_url TEXT,...,full_price INTEGER DEFAULT 0,UNIQUE (alias) ON
     * CONFLICT REPLACE);".
     */
    public static String createTableSql() {
        // With ON CONFLICT REPLACE, inserting a row whose alias already exists deletes the old row
        // first, so each alias (the Dance title) identifies at most one dance.
        final String TABLE_CONST = "UNIQUE (" + COLUMN_ALIAS + ") ON CONFLICT REPLACE";
        final StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append(TABLE_NAME).append(" (");

        // INTEGER PRIMARY KEY makes _id the SQLite rowid; toContentValues always supplies it from
        // Dance.getId().
        sb.append(COLUMN_ID).append(" INTEGER PRIMARY KEY").append(',');
        sb.append(COLUMN_ALIAS).append(" TEXT NOT NULL").append(',');

        sb.append(COLUMN_THUMB_URL).append(" TEXT").append(',');
        sb.append(COLUMN_NAME).append(" TEXT").append(',');
        sb.append(COLUMN_META).append(" TEXT").append(',');

        sb.append(COLUMN_VIDEO_VER).append(" TEXT").append(',');
        sb.append(COLUMN_AUDIO_VER).append(" TEXT").append(',');

        sb.append(COLUMN_STEPS).append(" TEXT").append(',');
        // Rows inserted without active_step or position hold -1, which also sorts them ahead of
        // positions 0 and up in the ascending queries.
        sb.append(COLUMN_ACTIVE_STEP).append(" INTEGER DEFAULT ").append(-1).append(',');
        sb.append(COLUMN_POSITION).append(" INTEGER DEFAULT ").append(-1).append(',');
        sb.append(COLUMN_DELETED).append(" INTEGER DEFAULT 0").append(',');

        sb.append(COLUMN_FULL_PRICE).append(" INTEGER DEFAULT 0").append(',');
        sb.append(TABLE_CONST).append(");");

        return sb.toString();
    }

    public static QueryParams allDancesQuery() {
        final QueryParams qp = new QueryParams();
        qp.uri = Uris.getDanceUri();
        qp.projection = projection;
        // Position is written from Dance.getRowCount(), so that field drives the list order.
        qp.sortOrder = COLUMN_POSITION + " ASC";
        return qp;
    }

    /**
     * Same as allDancesQuery but filtered to one alias, passed as a bound argument so the value
     * needs no quoting.
     */
    public static QueryParams aliasQuery(String alias) {
        final QueryParams qp = new QueryParams();
        qp.uri = Uris.getDanceUri();
        qp.selection = COLUMN_ALIAS + "=?";
        qp.selectionArgs = new String[]{alias};
        qp.projection = projection;
        qp.sortOrder = COLUMN_POSITION + " ASC";
        return qp;
    }

    /**
     * Returns the dance with the given alias, or null when there is none. The UNIQUE constraint on
     * alias leaves at most one matching row, so taking the first row without a sort order is
     * enough.
     */
    public static Dance findByAlias(String alias) {

        Dance obj = null;
        Cursor cursor = null;

        try {
            final QueryParams qp = aliasQuery(alias);
            final AssistantApplication app = AssistantApplication.getInstance();
            final ContentResolver resolver = app.getContentResolver();
            cursor = resolver.query(qp.uri, qp.projection, qp.selection, qp.selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                obj = fromCursor(cursor);
            }
        } finally {
            // Closes the cursor both on the normal path and when query or fromCursor throws.
            CursorUtils.closeQuietly(cursor);
        }
        return obj;
    }

    /**
     * Columns map onto differently named Dance fields, for example alias to title, thumb_url to
     * sku, steps to tiers. toContentValues must use the same pairing or a round trip will scramble
     * fields.
     */
    public static Dance fromCursor(Cursor cursor) {
        // Reads the row the cursor currently points at; the caller must position the cursor first,
        // as findByAlias does with moveToFirst.
        final Dance bundle = new Dance();
        bundle.setId(readId(cursor));
        bundle.setTitle(readAlias(cursor));
        bundle.setSku(readThumbUrl(cursor));
        bundle.setName(readName(cursor));

        // Further pairings: meta to imageUrl, position to rowCount, video_version to bannerUrl,
        // audio_version to footerText, active_step to orderIndex, full_price to colCount.
        bundle.setImageUrl(readMeta(cursor));
        bundle.setRowCount(readPosition(cursor));

        bundle.setBannerUrl(readVideoVersion(cursor));
        bundle.setFooterText(readAudioVersion(cursor));
        bundle.setOrderIndex(readActiveStep(cursor));
        bundle.setColCount(readFullPrice(cursor));
        bundle.setTiers(readSteps(cursor));
        return bundle;
    }

    /**
     * Steps are stored as one JSON text written by Dance.tiersToJson in toContentValues. A NULL
     * column gives an empty list rather than null, so callers can iterate without a check.
     */
    public static ArrayList<PriceTier> readSteps(Cursor c) {
        String data = CursorUtils.getString(c, COLUMN_STEPS);
        ArrayList<PriceTier> steps;
        if (data == null) {
            steps = new ArrayList<>();
        } else {
            steps = Dance.tiersFromJson(data);
        }
        return steps;
    }

    public static int readId(Cursor c) {
        return CursorUtils.getInt(c, COLUMN_ID, -1);
    }

    public static int readFullPrice(Cursor c) {
        return CursorUtils.getInt(c, COLUMN_FULL_PRICE, -1);
    }

    public static String readAlias(Cursor c) {
        return CursorUtils.getString(c, COLUMN_ALIAS);
    }

    public static String readName(Cursor c) {
        return CursorUtils.getString(c, COLUMN_NAME);
    }

    public static String readMeta(Cursor c) {
        return CursorUtils.getString(c, COLUMN_META);
    }

    public static String readVideoVersion(Cursor c) {
        return CursorUtils.getString(c, COLUMN_VIDEO_VER);
    }

    public static String readAudioVersion(Cursor c) {
        return CursorUtils.getString(c, COLUMN_AUDIO_VER);
    }

    public static int readActiveStep(Cursor c) {
        return CursorUtils.getInt(c, COLUMN_ACTIVE_STEP, -1);
    }

    public static String readThumbUrl(Cursor c) {
        return CursorUtils.getString(c, COLUMN_THUMB_URL);
    }

    public static int readPosition(Cursor c) {
        return CursorUtils.getInt(c, COLUMN_POSITION, -1);
    }

    /**
     * Single-row insert through the provider; the resulting URI is discarded.
     */
    public static void insert(Dance record) {
        final ContentValues cv = toContentValues(record);
        final AssistantApplication app = AssistantApplication.getInstance();
        final ContentResolver resolver = app.getContentResolver();

        resolver.insert(Uris.getDanceUri(), cv);
    }

    /**
     * Replaces the table contents with lst. A null list only logs a warning and leaves the table
     * untouched, while an empty list still runs the delete and empties the table.
     */
    public static void replaceAll(final Iterable<Dance> lst) {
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
                    ContentProviderOperation.newDelete(DataProvider.DANCE_URI);

            // The delete is added first so it runs before any insert in the same batch.
            ops.add(op0.build());

            ContentValues values;
            for (final Dance record : lst) {

                values = DanceTable.toContentValues(record);
                // toContentValues returns null only for a null record, so null elements are
                // skipped.
                if (values == null) {
                    TraceLog.warning(256, "values=null");
                    continue;
                }

                final ContentProviderOperation.Builder op =
                        ContentProviderOperation.newInsert(DataProvider.DANCE_URI);

                op.withValues(values);
                ops.add(op.build());

                // Flushes once the list passes 1000 operations. With 2500 dances, the first batch
                // holds the delete plus 1000 inserts, the second holds 1001 inserts, and the final
                // call applies the remaining 499. Each batch is applied on its own, so rows from
                // batches already applied stay if a later one throws.
                if (ops.size() > 1000) {
                    resolver.applyBatch("mobi.zenraria.game.android.ru.db.main", ops);
                    ops.clear();
                }
            }
            // Applies the remainder; if the last flush emptied the list, this is an empty batch.
            resolver.applyBatch("mobi.zenraria.game.android.ru.db.main", ops);
        } catch (Exception ex) {
            // applyBatch declares checked RemoteException and OperationApplicationException; any
            // exception is logged and rethrown unchecked as AppException with code 4.
            TraceLog.logException(256, ex);
            throw new AppException(ex).withCode(4);
        }
    }

    /**
     * Inverse of fromCursor using the same column-to-field pairs. Returns null for a null dance,
     * which replaceAll skips. Tiers are serialised to JSON here and parsed back by readSteps.
     */
    static ContentValues toContentValues(Dance bundle) {
        ContentValues cv = null;
        if (bundle != null) {
            cv = new ContentValues();
            cv.put(COLUMN_ID, bundle.getId());
            cv.put(COLUMN_ALIAS, bundle.getTitle());
            cv.put(COLUMN_THUMB_URL, bundle.getSku());
            cv.put(COLUMN_NAME, bundle.getName());

            cv.put(COLUMN_META, bundle.getImageUrl());
            cv.put(COLUMN_POSITION, bundle.getRowCount());

            cv.put(COLUMN_VIDEO_VER, bundle.getBannerUrl());
            cv.put(COLUMN_AUDIO_VER, bundle.getFooterText());
            cv.put(COLUMN_STEPS, Dance.tiersToJson(bundle.getTiers()));
            cv.put(COLUMN_ACTIVE_STEP, bundle.getOrderIndex());
            cv.put(COLUMN_FULL_PRICE, bundle.getColCount());
        }
        return cv;
    }
}
