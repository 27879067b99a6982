/*
 * Maps rows of the Items table to StoreItem subclasses and back, working through the application's
 * ContentResolver. createTableSql defines a table keyed by the pair (_id, type). The
 * queryShopItems and queryType*ByParent builders return QueryParams filtered by numeric type, and
 * optionally by parent_alias, sorted by position for the caller to run. The query* lookup methods
 * run their own query, return the first row through readProductDetails or null, and always close
 * the cursor. Writes pass through toValues, either one at a time in insertProduct or in chunked
 * batches in insertProducts.
 */
package mobi.zenraria.ru.database;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;
import mobi.zenraria.ru.serverapi.model.SaleStoreItem;
import mobi.zenraria.ru.serverapi.model.StoreItem;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.CursorUtils;
import mobi.zenraria.ru.util.QueryParams;
import mobi.zenraria.ru.util.TraceLog;

public class ItemDao
{

    /**
     * Projection used by every query here. It lists every column of createTableSql except deleted,
     * which this class neither reads nor writes.
     */
    private static String[] itemColumns = 
    {
            "_id", "alias", "title", "description", "image_url", "type",
            "price", "old_price", "badge", "hit", "special",
            "purchased", "data", "parent_alias", "position", "energy",
            "exp", "available", "version", "payment_method", "inapp_price", "product_id",
            "payment_id",
    };

    /**
     * Возвращает SQL для создания таблицы <code>Items</code>.
     * 
     * @return SQL для создания таблицы <code>Items</code>.
     */
    public static String createTableSql()
    {
        // The table has no single-column key. The composite primary key at the end makes (_id,
        // type) unique, so the same _id can appear once under each type.
        StringBuilder sbuf = new StringBuilder();

        sbuf.append("CREATE TABLE ").append("Items").append(" (");
        sbuf.append("_id").append(" INTEGER").append(',');
        sbuf.append("alias").append(" TEXT").append(',');
        sbuf.append("title").append(" TEXT").append(',');
        sbuf.append("description").append(" TEXT").append(',');
        sbuf.append("image_url").append(" TEXT").append(',');
        // Most integer columns default to -1, so a field that toValues never supplies reads back
        // as -1, or as false for the flag readers.
        sbuf.append("type").append(" INTEGER DEFAULT ").append(-1).append(',');
        sbuf.append("price").append(" INTEGER DEFAULT ").append(-1).append(',');
        sbuf.append("old_price").append(" INTEGER DEFAULT ").append(-1).append(',');
        sbuf.append("badge").append(" INTEGER DEFAULT ").append(-1).append(',');
        sbuf.append("hit").append(" INTEGER DEFAULT ").append(-1).append(',');
        sbuf.append("special").append(" INTEGER DEFAULT ").append(-1).append(',');
        sbuf.append("purchased").append(" INTEGER DEFAULT ").append(-1).append(',');
        sbuf.append("parent_alias").append(" TEXT").append(',');
        sbuf.append("data").append(" TEXT").append(',');
        sbuf.append("position").append(" INTEGER DEFAULT ").append(-1).append(',');
        sbuf.append("deleted").append(" INTEGER DEFAULT 0").append(',');
        sbuf.append("energy").append(" INTEGER DEFAULT 0").append(',');
        sbuf.append("exp").append(" INTEGER DEFAULT 0").append(',');
        sbuf.append("version").append(" TEXT").append(',');
        sbuf.append("available").append(" INTEGER DEFAULT 0").append(',');
        sbuf.append("payment_method").append(" TEXT").append(',');
        sbuf.append("inapp_price").append(" TEXT").append(',');
        sbuf.append("product_id").append(" TEXT").append(',');
        sbuf.append("payment_id").append(" INTEGER DEFAULT ").append(-1).append(',');
        // ON CONFLICT REPLACE applies to inserts that name no conflict action of their own.
        // Re-inserting an item with the same _id and type then replaces the whole row, and omitted
        // columns such as position return to their defaults.
        sbuf.append("PRIMARY KEY (").append("_id").append(",").append("type").append(") ON CONFLICT REPLACE").append(')').append(';');
        return sbuf.toString();
    }

    /**
     * The three placeholders in the IN list must stay in step with the three type values bound as
     * strings below. Results are ordered by position.
     */
    public static QueryParams queryShopItems()
    {
        QueryParams params = new QueryParams();
        params.uri = Uris.getItemUri();
        params.selection = "type" + " IN (?, ?, ?)";
        params.selectionArgs = new String[] {String.valueOf(1), String.valueOf(0), String.valueOf(4)};
        params.projection = itemColumns;
        params.sortOrder = "position" + " ASC";
        return params;
    }

    /**
     * Has the same shape as the type 3 and type 4 builders, differing only in the type value bound
     * into the first placeholder. The parent alias is bound through the second placeholder.
     */
    public static QueryParams queryType2ByParent(String parent)
    {
        QueryParams params = new QueryParams();
        params.uri = Uris.getItemUri();
        params.selection = "type" + "=? AND " + "parent_alias" + "=?";
        params.selectionArgs = new String[] {String.valueOf(2), parent};
        params.projection = itemColumns;
        params.sortOrder = "position" + " ASC";
        return params;
    }

    /**
     * Same selection as queryType2ByParent, but with type 3 and sorted by position.
     */
    public static QueryParams queryType3ByParent(String parent)
    {
        QueryParams params = new QueryParams();
        params.uri = Uris.getItemUri();
        params.selection = "type" + "=? AND " + "parent_alias" + "=?";
        params.selectionArgs = new String[] {String.valueOf(3), parent};
        params.projection = itemColumns;
        params.sortOrder = "position" + " ASC";
        return params;
    }

    /**
     * Same selection with type 4. Unlike queryFirstType4ByParent, it sorts by position.
     */
    public static QueryParams queryType4ByParent(String parent)
    {
        QueryParams params = new QueryParams();
        params.uri = Uris.getItemUri();
        params.selection = "type" + "=? AND " + "parent_alias" + "=?";
        params.selectionArgs = new String[] {String.valueOf(4), parent};
        params.projection = itemColumns;
        params.sortOrder = "position" + " ASC";
        return params;
    }

    /**
     * Fills the row in exactly the same way as readProductDetails. The two differ only in the
     * concrete StoreItem subclass they return.
     */
    public static SaleStoreItem readProductSummary(Cursor cursor)
    {
        SaleStoreItem p = new SaleStoreItem();
        fillProduct(p, cursor);
        return p;
    }

    public static PlainStoreItem readProductDetails(Cursor cursor)
    {
        PlainStoreItem p = new PlainStoreItem();
        fillProduct(p, cursor);
        return p;
    }

    /**
     * Requires a cursor positioned on a row and returns the same object it was given. Several
     * column names differ from their setters: image_url goes to thumb, type to category, badge to
     * state, data to extraJson, position to sortOrder, available to itemsAvailable, version to
     * configVersion, payment_method to inAppMethod, and payment_id to inAppId.
     */
    private static StoreItem fillProduct(StoreItem p, Cursor cursor)
    {
        p.setId(readId(cursor));
        p.setTitle(readTitle(cursor));
        p.setDescription(readDescription(cursor));
        p.setThumb(readImageUrl(cursor));
        p.setCategory(readType(cursor));
        p.setPrice(readPrice(cursor));
        p.setPriceOld(readOldPrice(cursor));
        p.setState(readBadge(cursor));
        p.setHit(readHit(cursor));
        p.setSpecial(readSpecial(cursor));
        p.setPurchased(readPurchased(cursor));
        p.setExtraJson(readData(cursor));
        p.setParentAlias(readParentAlias(cursor));
        p.setAlias(readAlias(cursor));
        p.setSortOrder(readPosition(cursor));
        p.setEnergy(readEnergy(cursor));
        p.setExp(readExp(cursor));
        p.setItemsAvailable(readAvailable(cursor));
        p.setConfigVersion(readVersion(cursor));
        p.setInAppMethod(readPaymentMethod(cursor));
        p.setInappPrice(readInappPrice(cursor));
        p.setProductId(readProductId(cursor));
        p.setInAppId(readPaymentId(cursor));
        return p;
    }

    /**
     * Passes -1 as the fallback, although the column itself defaults to 0. exp and available
     * follow the same rule.
     */
    public static int readEnergy(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "energy", -1);
    }

    public static int readExp(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "exp", -1);
    }

    public static int readAvailable(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "available", -1);
    }

    public static int readId(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "_id", -1);
    }

    public static String readAlias(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "alias");
    }

    public static String readVersion(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "version");
    }

    public static String readTitle(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "title");
    }

    public static String readDescription(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "description");
    }

    public static String readImageUrl(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "image_url");
    }

    public static int readType(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "type", -1);
    }

    public static int readPrice(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "price", -1);
    }

    public static int readOldPrice(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "old_price", -1);
    }

    public static int readBadge(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "badge", -1);
    }

    public static boolean readHit(Cursor cursor)
    {
        // Only a stored 1 counts as true. The column default of -1 and a stored 0 both read as
        // false, and special and purchased follow the same rule.
        return CursorUtils.getInt(cursor, "hit", -1) == 1;
    }

    public static int readPosition(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "position", -1);
    }

    public static boolean readSpecial(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "special", -1) == 1;
    }

    public static boolean readPurchased(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "purchased", -1) == 1;
    }

    public static String readData(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "data");
    }

    public static String readParentAlias(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "parent_alias");
    }

    public static String readPaymentMethod(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "payment_method");
    }

    public static String readInappPrice(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "inapp_price");
    }

    public static String readProductId(Cursor cursor)
    {
        return CursorUtils.getString(cursor, "product_id");
    }

    public static int readPaymentId(Cursor cursor)
    {
        return CursorUtils.getInt(cursor, "payment_id", -1);
    }

    /**
     * A single insert through Uris.getItemUri(). The conflict rule on (_id, type) decides whether
     * an existing row is replaced.
     */
    public static void insertProduct(PlainStoreItem item)
    {

        final ContentValues values = toValues(item);
        final ContentResolver resolver = AssistantApplication.getAppContext().getContentResolver();
        resolver.insert(Uris.getItemUri(), values);
    }

    /**
     * Looks for a type 1 item under the given parent. There is no sort order, so "first" means
     * whichever matching row the provider returns first. Returns null when nothing matches, and
     * the finally block closes the cursor on both return paths.
     */
    public static PlainStoreItem queryFirstChildByParent(String alias)
    {
        Cursor cursor = null;
        try
        {
            cursor = AssistantApplication.getAppContext().getContentResolver()
                    .query(Uris.getItemUri(), itemColumns, "parent_alias" + "=? AND " + "type" + "=?",
                            new String[] {alias, String.valueOf(1)}, null);

            if (cursor != null && cursor.moveToFirst())
            {
                return readProductDetails(cursor);
            }

            return null;
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * The schema does not make alias unique, so when several rows share the alias, only the first
     * row returned is read.
     */
    public static PlainStoreItem queryByAlias(String alias)
    {
        Cursor cursor = null;
        try
        {
            cursor = AssistantApplication.getAppContext().getContentResolver()
                    .query(Uris.getItemUri(), itemColumns, "alias" + "=?", new String[] {alias}, null);

            if (cursor != null && cursor.moveToFirst())
            {
                return readProductDetails(cursor);
            }

            return null;
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * Unsorted, so the returned type 4 child can differ from the first entry of
     * queryType4ByParent, which orders by position.
     */
    public static PlainStoreItem queryFirstType4ByParent(String alias)
    {
        Cursor cursor = null;
        try
        {
            cursor = AssistantApplication.getAppContext().getContentResolver()
                    .query(Uris.getItemUri(), itemColumns, "type" + "=? AND " + "parent_alias" + "=?",
                            new String[] {String.valueOf(4), alias}, null);

            if (cursor != null && cursor.moveToFirst())
            {
                return readProductDetails(cursor);
            }

            return null;
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * product_id is not unique in the schema, so only the first matching row is read. Returns null
     * when nothing matches.
     */
    public static PlainStoreItem queryByProductId(String productId)
    {
        Cursor cursor = null;
        try
        {
            cursor = AssistantApplication.getAppContext().getContentResolver()
                    .query(Uris.getItemUri(), itemColumns, "product_id" + " = ?", new String[] {productId}, null);

            if (cursor != null && cursor.moveToFirst())
            {
                return readProductDetails(cursor);
            }

            return null;
        }
        finally
        {
            CursorUtils.closeQuietly(cursor);
        }
    }

    /**
     * A null iterable is logged and ignored. Each element goes through toValues, and an element
     * that yields null values is skipped with a warning rather than failing the batch.
     */
    public static void insertProducts(Iterable<? extends StoreItem> products)
    {
        if (products == null)
        {
            TraceLog.warning(256);
            return;
        }

        TraceLog.verbose(256);
        ContentResolver resolver = AssistantApplication.getAppContext().getContentResolver();

        try
        {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            for (StoreItem p : products)
            {
                final ContentValues values = toValues(p);
                if (values == null)
                {
                    TraceLog.warning(256, "values=null");
                    continue;
                }
                // Unlike the single insert, this path uses DataProvider.ITEM_URI rather than
                // Uris.getItemUri().
                ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(DataProvider.ITEM_URI);
                builder.withValues(values);
                operations.add(builder.build());

                // Uses the same flush rule as saveLevel: each intermediate batch holds 1001
                // operations, and the final applyBatch sends the remainder.
                if (operations.size() > 1000)
                {
                    resolver.applyBatch("mobi.zenraria.game.android.ru.db.main", operations);
                    operations.clear();
                }
            }

            resolver.applyBatch("mobi.zenraria.game.android.ru.db.main", operations);
        }
        catch (Exception ex)
        {
            TraceLog.logException(256, ex, new Object[0]);
            throw new AppException(ex).withErrorCode(4);
        }
    }

    /**
     * Returns null for a null product, which insertProducts checks for. The flags hit, special and
     * purchased are put as Boolean values rather than 0 or 1.
     */
    static ContentValues toValues(StoreItem product)
    {
        if (product == null)
        {
            return null;
        }

        final ContentValues values = new ContentValues();

        values.put("_id", product.getId());
        values.put("title", product.getTitle());
        values.put("description", product.getDescription());
        values.put("image_url", product.getThumb());
        values.put("type", product.getCategory());
        values.put("price", product.getPrice());
        values.put("old_price", product.getPriceOld());
        values.put("badge", product.getState());
        values.put("hit", product.isHit());
        values.put("special", product.isSpecial());
        values.put("purchased", product.isPurchased());
        values.put("alias", product.getAlias());
        values.put("parent_alias", product.getParentAlias());
        values.put("data", product.getExtraJson());
        values.put("energy", product.getEnergy());
        values.put("exp", product.getExp());
        values.put("available", product.getItemsAvailable());
        values.put("version", product.getConfigVersion());
        values.put("payment_method", product.getInAppMethod());
        values.put("inapp_price", product.getInappPrice());
        values.put("product_id", product.getProductId());
        values.put("payment_id", product.getInAppId());

        // position is written only when the sort order is not -1. For example, a sort order of 5
        // stores 5, while -1 leaves the column out so that a new row takes the default of -1.
        if (product.getSortOrder() != -1)
        {
            values.put("position", product.getSortOrder());
        }

        return values;
    }

}
