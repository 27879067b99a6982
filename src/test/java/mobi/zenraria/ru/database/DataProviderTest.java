/*
 * Exercises the app's content provider through the application ContentResolver, one table at a
 * time. Each TABLES row gives a table's collection path, by-key path, key column, a sample key and
 * two value columns. Helpers build content URIs under one authority, build insert values, and read
 * one column or count rows through queries. The tests check that insert upserts on the key, that
 * update and delete work both by key path and by selection, that item rows are keyed by id and
 * type together, and that one batch of inserts, updates and deletes applies across every table.
 */
package mobi.zenraria.ru.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 7: every table of the provider through ContentResolver, as the manifest registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    /** collection, by-key path, key column, key, changed column, kept column */
    private static final String[][] TABLES = {
            {"profile", "profilebyid", "_id", "666", "name", "gender"},
            {"payment", "paymentbyid", "_id", "5", "name", "alias"},
            {"item", "itembyid", "_id", "7", "title", "description"},
            {"dance", "dancebyid", "alias", "salsa", "name", "meta"},
            {"artifact", "artifactid", "name", "body.zip", "version", "meta"},
            {"stat", "statid", "_id", "3", "agent", "request"},
            {"datastorage", "datastorageid", "_id", "4", "data", "data_type"},
            {"mood", "moodid", "_id", "666", "installTime", "lastVisit"},
            {"notification", "notificationid", "_id", "8", "title", "message"},
            {"gamelevel", "gamelevelid", "_id", "9", "title", "alias"},
            {"gamequestion", "gamequestionid", "_id", "10", "left_image", "right_image"},
    };

    private static Uri uri(String path) {
        // Every path sits under the single provider authority that applyBatch also names below.
        return Uri.parse("content://mobi.zenraria.game.android.ru.db.main/" + path);
    }

    private static ContentValues values(String[] t, String changed, String kept) {
        // Sets key column t[2] to key t[3] and changed column t[4] to the given value, plus kept
        // column t[5] unless kept is null. Item rows also get type 1, because the two-type test
        // shows items are told apart by type as well as id.
        ContentValues values = new ContentValues();
        values.put(t[2], t[3]);
        values.put(t[4], changed);
        if (kept != null) {
            values.put(t[5], kept);
        }
        if (t[0].equals("item")) {
            values.put("type", 1);
        }
        return values;
    }

    private static String read(ContentResolver resolver, String[] t, String column) {
        // Queries the by-key path with the key appended, for example profilebyid/666; no row gives
        // null, and more than one row fails the assertion below.
        Cursor c = resolver.query(uri(t[1] + "/" + t[3]), null, null, null, null);
        assertNotNull(t[0], c);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            assertEquals(t[0], 1, c.getCount());
            return c.getString(c.getColumnIndexOrThrow(column));
        } finally {
            c.close();
        }
    }

    private static int count(ContentResolver resolver, String[] t) {
        // Counts every row of the collection path, with no selection.
        Cursor c = resolver.query(uri(t[0]), null, null, null, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void insertUpsertsQueryUpdateDeleteOnEachTable() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String[] t : TABLES) {
            assertNotNull(t[0], resolver.insert(uri(t[0]), values(t, "11", "22")));
            // a second insert with the same key changes only the given column
            resolver.insert(uri(t[0]), values(t, "33", null));
            // One row after two inserts with the same key shows the second insert updated the row
            // instead of adding one.
            assertEquals(t[0], 1, count(resolver, t));
            assertEquals(t[0], "33", read(resolver, t, t[4]));
            // The kept column still holds 22 from the first insert because the second insert left
            // it out.
            assertEquals(t[0], "22", read(resolver, t, t[5]));

            ContentValues change = new ContentValues();
            change.put(t[4], "44");
            // Updates first through the by-key path, then through the collection path with a key
            // selection; each must touch exactly one row.
            assertEquals(t[0], 1, resolver.update(uri(t[1] + "/" + t[3]), change, null, null));
            assertEquals(t[0], "44", read(resolver, t, t[4]));
            change.put(t[4], "55");
            assertEquals(t[0], 1, resolver.update(uri(t[0]), change, t[2] + "=?", new String[] {t[3]}));
            assertEquals(t[0], "55", read(resolver, t, t[4]));

            assertEquals(t[0], 1, resolver.delete(uri(t[1] + "/" + t[3]), null, null));
            // A count of 0 after deleting through the by-key path shows the table is empty again.
            assertEquals(t[0], 0, count(resolver, t));
        }
    }

    @Test
    public void itemsOfTwoTypesWithOneIdAreTwoRows() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int type = 0; type < 2; type++) {
            ContentValues values = new ContentValues();
            values.put("_id", 7);
            // Same _id 7 with type 0 and then type 1; a count of 2 shows type is part of the item
            // key.
            values.put("type", type);
            values.put("title", "t" + type);
            resolver.insert(uri("item"), values);
        }
        assertEquals(2, count(resolver, TABLES[2]));
    }

    @Test
    public void batchAppliesEveryOperationOnEachTable() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (String[] t : TABLES) {
            // Each table gets an insert followed by an update of the row it just made, both in one
            // batch, so the update only passes if it sees the insert.
            ops.add(ContentProviderOperation.newInsert(uri(t[0])).withValues(values(t, "1", "2")).build());
            ops.add(ContentProviderOperation.newUpdate(uri(t[1] + "/" + t[3])).withValue(t[4], "3").build());
        }
        resolver.applyBatch("mobi.zenraria.game.android.ru.db.main", ops);
        for (String[] t : TABLES) {
            assertEquals(t[0], "3", read(resolver, t, t[4]));
        }
        ops.clear();
        for (String[] t : TABLES) {
            // A delete on the collection path with no selection removes every row of that table.
            ops.add(ContentProviderOperation.newDelete(uri(t[0])).build());
        }
        resolver.applyBatch("mobi.zenraria.game.android.ru.db.main", ops);
        for (String[] t : TABLES) {
            assertEquals(t[0], 0, count(resolver, t));
        }
    }
}
