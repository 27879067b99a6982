/*
 * Stores and reads download records in the Artifacts table through the content resolver.
 * createTableSql defines the columns. toValues turns a DownloadItem and its DownloadInfo into
 * ContentValues, skipping -1 or empty fields, and readRecord maps a full row back into a
 * DownloadItem with its download state attached. The query helpers build selections by alias, name
 * or type, and either return them as QueryParams for the caller to run or run the query here and
 * return the items. Inserts go one at a time or in batches, while update writes only the
 * download-state columns of one row id.
 */
package mobi.zenraria.ru.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.download.internal.DownloadInfo;
import mobi.zenraria.ru.serverapi.model.DownloadItem;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

/**
 * Таблица с метаданными загруженных файлов.
 */
public class ArtifactTable {

    /**
     * Every column that readRecord reads; used by queryByAlias and queryByType.
     */
    private static final String[] FULL_PROJECTION = {
            TableFields._ID,
            TableFields.CONFIG_ALIAS,
            TableFields.TYPE, TableFields.NAME, TableFields.VERSION, TableFields.META, TableFields.DOWNLOADED_VERSION,
            TableFields.STATUS,
            TableFields.URI, TableFields.FILENAME, TableFields.ETAG, TableFields.TOTALBYTES, TableFields.CURRENTBYTES, TableFields.LASTMOD,
            TableFields.STATUS, TableFields.CONTROL, TableFields.NUM_FAILED, TableFields.RETRY_AFTER, TableFields.REDIRECT_COUNT};

    /**
     * Only the identity, type, progress and state columns, for the QueryParams lookups that follow
     * download status.
     */
    private static final String[] SHORT_PROJECTION = {
            TableFields._ID, TableFields.CONFIG_ALIAS, TableFields.STATUS,
            TableFields.CONTROL, TableFields.CURRENTBYTES, TableFields.TOTALBYTES,
            TableFields.TYPE, TableFields.NAME};

    /**
     * Наименования полей таблицы.
     */
    interface TableFields {
        /**
         * The seven lower-case columns describe the item; the upper-case ones below hold the
         * download state copied into DownloadInfo.
         */
        String _ID = "_id";
        String CONFIG_ALIAS = "config_alias";
        String TYPE = "type";
        String NAME = "name";
        String VERSION = "version";
        String META = "meta";
        String DOWNLOADED_VERSION = "downloaded_version";


        String URI = "URI";
        String FILENAME = "FILENAME";
        String ETAG = "ETAG";
        String LASTMOD = "LASTMOD";
        String STATUS = "STATUS";
        String CONTROL = "CONTROL";
        String NUM_FAILED = "NUM_FAILED";
        String RETRY_AFTER = "RETRY_AFTER";
        String REDIRECT_COUNT = "REDIRECT_COUNT";
        String TOTALBYTES = "TOTALBYTES";
        String CURRENTBYTES = "CURRENTBYTES";
    }

    /**
     * Integer columns default to -1, the same marker that toValues skips and that the int getters
     * return for a missing value, so an unset field reads back as -1.
     */
    public static String createTableSql() {
        StringBuilder buf = new StringBuilder();
        buf.append("CREATE TABLE ").append("Artifacts").append(" (");
        buf.append(TableFields._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(',');

        buf.append(TableFields.CONFIG_ALIAS).append(" TEXT").append(',');
        buf.append(TableFields.TYPE).append(" INTEGER DEFAULT ").append(-1).append(',');
        buf.append(TableFields.NAME).append(" TEXT").append(',');
        buf.append(TableFields.VERSION).append(" TEXT").append(',');
        buf.append(TableFields.META).append(" TEXT").append(',');
        buf.append(TableFields.DOWNLOADED_VERSION).append(" TEXT").append(',');


        buf.append(TableFields.URI).append(" TEXT").append(',');
        buf.append(TableFields.FILENAME).append(" TEXT").append(',');
        buf.append(TableFields.ETAG).append(" TEXT").append(',');
        buf.append(TableFields.TOTALBYTES).append(" INTEGER DEFAULT ").append(-1).append(',');
        buf.append(TableFields.CURRENTBYTES).append(" INTEGER DEFAULT ").append(-1).append(',');
        buf.append(TableFields.LASTMOD).append(" INTEGER DEFAULT ").append(-1).append(',');
        buf.append(TableFields.STATUS).append(" INTEGER DEFAULT ").append(-1).append(',');
        buf.append(TableFields.CONTROL).append(" INTEGER DEFAULT ").append(-1).append(',');
        buf.append(TableFields.NUM_FAILED).append(" INTEGER DEFAULT ").append(-1).append(',');
        buf.append(TableFields.RETRY_AFTER).append(" INTEGER DEFAULT ").append(-1).append(',');
        buf.append(TableFields.REDIRECT_COUNT).append(" INTEGER DEFAULT ").append(-1).append(',');

        // This column is in neither projection and is not read here.
        buf.append("deleted").append(" INTEGER DEFAULT 0").append(',');
        // Names are unique: inserting a row whose name already exists deletes the old row and
        // stores the new one, which takes the column defaults for anything it does not set.
        buf.append("UNIQUE (").append(TableFields.NAME).append(") ON CONFLICT REPLACE").append(");");

        return buf.toString();
    }

    /**
     * Подготовить параметры для запроса актуального состояня по заданному алиасу и типам файлов.
     *
     * @param alias Алиас.
     * @param types Типы.
     * @return Structure.
     */
    public static QueryParams forAliasAndTypes(String alias, int... types) {
        // Uses the same alias-and-types selection as queryByAlias, but returns it as QueryParams
        // with SHORT_PROJECTION instead of running it here.
        Pair<String, String[]> pair = buildSelection(alias, types);
        QueryParams params = new QueryParams();
        params.uri = Uris.getArtifactUri();
        params.projection = SHORT_PROJECTION;
        params.selection = pair.first;
        params.selectionArgs = pair.second;
        return params;
    }

    /**
     * Подготовить параметры для запроса актуального состояня по заданным алиасам.
     *
     * @param alias Алиасы
     * @return Structure.
     */
    public static QueryParams forAliases(ArrayList<String> alias) {
        QueryParams params = new QueryParams();
        params.uri = Uris.getArtifactUri();
        params.projection = SHORT_PROJECTION;
        // A null or empty list leaves selection and args unset.
        if (alias != null && alias.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String item : alias) {
                // Adds one "config_alias=?" per entry, joined by OR, so the args line up with the
                // list order; three aliases give three placeholders.
                if (builder.length() > 0) builder.append(" OR ");
                builder.append(TableFields.CONFIG_ALIAS).append("=?");
            }
            params.selection = builder.toString();
            params.selectionArgs = alias.toArray(new String[alias.size()]);
        }
        return params;
    }

    /**
     * Чтение всех полей из курсора.
     *
     * @param c Курсор.
     * @return DownloadItem.
     */
    public static DownloadItem readRecord(Cursor c) {
        // Mapping: _id goes to priority, alias to group key, type to storage mode, version to file
        // name and meta to source URL. toValues reverses this, except that it writes name from
        // getFullName while this reads name through setName.
        DownloadItem item = new DownloadItem();
        item.setPriority(ArtifactTable.getId(c));
        item.setGroupKey(ArtifactTable.getConfigAlias(c));
        item.setStorageMode(ArtifactTable.getType(c));
        item.setName(ArtifactTable.getName(c));
        item.setFileName(ArtifactTable.getVersion(c));
        item.setSourceUrl(ArtifactTable.getMeta(c));
        item.setAltFileName(ArtifactTable.getDownloadedVersion(c)); // Фактическая версия после скачивания.

        DownloadInfo di = new DownloadInfo();
        di.uri = ArtifactTable.getUri(c);
        di.filename = ArtifactTable.getFilename(c);
        di.etag = ArtifactTable.getEtag(c);
        di.totalBytes = ArtifactTable.getTotalBytes(c);
        di.currentBytes = ArtifactTable.getCurrentBytes(c);
        di.lastMod = ArtifactTable.getLastMod(c);
        di.status = ArtifactTable.getStatus(c);
        di.control = ArtifactTable.getControl(c);
        di.numFailed = ArtifactTable.getNumFailed(c);
        di.retryAfter = ArtifactTable.getRetryAfter(c);
        di.redirectCount = ArtifactTable.getRedirectCount(c);

        item.setDownloadState(di);
        item.prepareDownload();
        return item;
    }

    /**
     * The int getters pass -1 as the default, matching the table's column defaults.
     */
    public static int getId(Cursor c) {
        return CursorUtils.getInt(c, TableFields._ID, -1);
    }

    public static String getConfigAlias(Cursor c) {
        return CursorUtils.getString(c, TableFields.CONFIG_ALIAS);
    }

    public static int getType(Cursor c) {
        return CursorUtils.getInt(c, TableFields.TYPE, -1);
    }

    public static String getName(Cursor c) {
        return CursorUtils.getString(c, TableFields.NAME);
    }

    public static String getVersion(Cursor c) {
        return CursorUtils.getString(c, TableFields.VERSION);
    }

    public static String getUri(Cursor c) {
        return CursorUtils.getString(c, TableFields.URI);
    }

    public static String getFilename(Cursor c) {
        return CursorUtils.getString(c, TableFields.FILENAME);
    }

    public static String getEtag(Cursor c) {
        return CursorUtils.getString(c, TableFields.ETAG);
    }

    public static int getLastMod(Cursor c) {
        return CursorUtils.getInt(c, TableFields.LASTMOD, -1);
    }

    public static int getControl(Cursor c) {
        return CursorUtils.getInt(c, TableFields.CONTROL, -1);
    }

    public static int getNumFailed(Cursor c) {
        return CursorUtils.getInt(c, TableFields.NUM_FAILED, -1);
    }

    public static int getRetryAfter(Cursor c) {
        return CursorUtils.getInt(c, TableFields.RETRY_AFTER, -1);
    }

    public static int getRedirectCount(Cursor c) {
        return CursorUtils.getInt(c, TableFields.REDIRECT_COUNT, -1);
    }

    public static int getTotalBytes(Cursor c) {
        return CursorUtils.getInt(c, TableFields.TOTALBYTES, -1);
    }

    public static String getMeta(Cursor c) {
        return CursorUtils.getString(c, TableFields.META);
    }

    public static String getDownloadedVersion(Cursor c) {
        return CursorUtils.getString(c, TableFields.DOWNLOADED_VERSION);
    }

    public static int getStatus(Cursor c) {
        return CursorUtils.getInt(c, TableFields.STATUS, -1);
    }

    public static int getCurrentBytes(Cursor c) {
        return CursorUtils.getInt(c, TableFields.CURRENTBYTES, -1);
    }

    public static void insert(DownloadItem cf) {
        ContentValues values = toValues(cf);
        final Uri artifactsUri = Uris.getArtifactUri();
        // A single insert; if the item's priority is -1, no _id is sent and the table assigns one.
        AssistantApplication.getAppContext().getContentResolver().insert(artifactsUri, values);
    }

    public static void update(DownloadInfo di) {
        ContentValues values = toValues(di);
        final Uri artifactsUri = Uris.getArtifactUri();
        // Matches one row by di.id and writes only the download-state columns that
        // toValues(DownloadInfo) includes; the item metadata is left as it is.
        AssistantApplication.getAppContext().getContentResolver().update(artifactsUri, values, TableFields._ID + "=?", new String[]{String.valueOf(di.id)});
    }

    /**
     * Метод для помещения в базу нового файла или сущности.
     *
     * @param items — объекты для сохранения в БД.
     */
    public static void insertAll(Iterable<DownloadItem> items) {
        // A null iterable is logged and the method returns without touching the database.
        if (items == null) {
            TraceLog.warning(256);
            return;
        }
        TraceLog.verbose(256);
        final ContentResolver contentResolver = AssistantApplication.getAppContext().getContentResolver();
        try {
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            for (DownloadItem cf : items) {
                ContentValues values = toValues(cf);
                // Values come back null only for a null item, which is logged and skipped.
                if (values == null) {
                    TraceLog.warning(256, "values=null");
                    continue;
                }

                final ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(DataProvider.ARTIFACT_URI);
                b.withValues(values);
                ops.add(b.build());

                // Flushes once the list passes 1000 operations, that is every 1001 inserts, to
                // keep each batch bounded; the remainder is applied after the loop even if that
                // list is empty.
                if (ops.size() > 1000) {
                    contentResolver.applyBatch("mobi.zenraria.game.android.ru.db.main", ops);
                    ops.clear();
                }
            }
            contentResolver.applyBatch("mobi.zenraria.game.android.ru.db.main", ops);
        } catch (Exception e) {
            TraceLog.logException(256, e);
            // Any failure is rethrown as AppException with code 4; batches already flushed before
            // the failure stay applied.
            throw new AppException(e).withCode(4);
        }
    }

    /**
     * Преобразовать в структуру данных для БД.
     *
     * @param model DownloadItem.
     * @return Структура для сохранения структуры данных в БД.
     */
    static ContentValues toValues(DownloadItem model) {
        if (model == null) return null;
        ContentValues values = new ContentValues();
        // Priority -1 marks a new item: leaving _id out lets AUTOINCREMENT assign it.
        if (model.getPriority() != -1) {
            values.put(TableFields._ID, model.getPriority());
        }
        values.put(TableFields.CONFIG_ALIAS, model.getGroupKey());
        values.put(TableFields.TYPE, model.getStorageMode());
        // Written from getFullName, while readRecord reads this column back through setName.
        values.put(TableFields.NAME, model.getFullName());
        values.put(TableFields.VERSION, model.getFileName());
        values.put(TableFields.META, model.getSourceUrl());
        // A null downloaded version is left out rather than written as null.
        if (model.getAltFileName() != null) {
            values.put(TableFields.DOWNLOADED_VERSION, model.getAltFileName());
        }
        // Download-state columns are merged into the same values, so one insert writes the whole
        // row.
        values.putAll(toValues(model.getDownloadState()));
        return values;
    }

    /**
     * Преобразовать загрузочные данные в структуру данных для БД.
     *
     * @param di DownloadInfo.
     * @return Структура для сохранения структуры данных в БД.
     */
    static ContentValues toValues(DownloadInfo di) {
        // Example: a DownloadInfo with only status 2 set, and every other field -1 or empty,
        // yields values that hold just STATUS, so update changes that one column.
        ContentValues values = new ContentValues();
        // insert into DB only those values that were explicitly set
        if (!TextUtils.isEmpty(di.uri)) {
            values.put(TableFields.URI, di.uri);
        }
        if (!TextUtils.isEmpty(di.filename)) {
            values.put(TableFields.FILENAME, di.filename);
        }
        if (!TextUtils.isEmpty(di.etag)) {
            values.put(TableFields.ETAG, di.etag);
        }
        if (di.totalBytes != -1L) {
            values.put(TableFields.TOTALBYTES, di.totalBytes);
        }
        if (di.currentBytes != -1L) {
            values.put(TableFields.CURRENTBYTES, di.currentBytes);
        }
        if (di.lastMod != -1L) {
            values.put(TableFields.LASTMOD, di.lastMod);
        }
        if (di.status != -1) {
            values.put(TableFields.STATUS, di.status);
        }
        if (di.control != -1) {
            values.put(TableFields.CONTROL, di.control);
        }
        if (di.numFailed != -1) {
            values.put(TableFields.NUM_FAILED, di.numFailed);
        }
        if (di.retryAfter != -1) {
            values.put(TableFields.RETRY_AFTER, di.retryAfter);
        }
        if (di.redirectCount != -1) {
            values.put(TableFields.REDIRECT_COUNT, di.redirectCount);
        }
        return values;
    }

    /**
     * Example: alias "a" with types 1 and 2 gives "config_alias=? AND (type=? OR type=?)" and args
     * ["a", "1", "2"]; with no types, only "config_alias=?" and ["a"] remain.
     */
    private static Pair<String, String[]> buildSelection(String alias, int... types) {
        StringBuilder builder = new StringBuilder();
        builder.append(TableFields.CONFIG_ALIAS).append("=?");
        ArrayList<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(alias);
        int count = 0;
        // count shows whether the opening parenthesis has been written; the closing one is added
        // only if at least one type was.
        for (int t : types) {
            if (count == 0) {
                builder.append(" AND (");
            } else {
                builder.append(" OR ");
            }
            builder.append(TableFields.TYPE).append("=?");
            selectionArgs.add(String.valueOf(t));
            count++;
        }
        if (count > 0) builder.append(")");
        return Pair.create(builder.toString(), selectionArgs.toArray(new String[selectionArgs.size()]));
    }

    public static ArrayList<DownloadItem> queryByAlias(String configAlias, int... type) {
        ArrayList<DownloadItem> items = new ArrayList<>();
        Cursor c = null;
        try {
            // With no types, every row for the alias is returned.
            if (type == null || type.length == 0) {
                c = AssistantApplication.getAppContext().getContentResolver().query(Uris.getArtifactUri(), FULL_PROJECTION,
                        TableFields.CONFIG_ALIAS + "=?", new String[]{configAlias}, null);
            } else {
                // A single type 3 is handled separately: configAlias is matched against the name
                // column, not the alias column.
                if (type.length == 1 && type[0] == 3) {
                    c = AssistantApplication.getAppContext().getContentResolver().query(Uris.getArtifactUri(), FULL_PROJECTION,
                            TableFields.NAME + "=?", new String[]{configAlias}, null);
                } else {
                    Pair<String, String[]> pair = buildSelection(configAlias, type);
                    c = AssistantApplication.getAppContext().getContentResolver().query(Uris.getArtifactUri(), FULL_PROJECTION,
                            pair.first, pair.second, null);
                }
            }
            // A null cursor or an empty result gives an empty list, never null.
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        items.add(readRecord(c));
                    } while (c.moveToNext());
                }
            }
        } finally {
            // Closes the cursor even when readRecord throws.
            CursorUtils.closeQuietly(c);
        }
        return items;
    }

    public static ArrayList<DownloadItem> queryByType(int type) {
        ArrayList<DownloadItem> items = new ArrayList<>();
        Cursor c = null;
        try {
            // Matches on type alone, across all aliases; the int is passed as a string argument.
            c = AssistantApplication.getAppContext().getContentResolver().query(Uris.getArtifactUri(), FULL_PROJECTION,
                    TableFields.TYPE + "=?", new String[]{String.valueOf(type)}, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        items.add(readRecord(c));
                    } while (c.moveToNext());
                }
            }
        } finally {
            CursorUtils.closeQuietly(c);
        }
        return items;
    }
}
