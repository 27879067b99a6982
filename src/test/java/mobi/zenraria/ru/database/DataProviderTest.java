package mobi.zenraria.ru.database;

import static org.junit.Assert.assertEquals;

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

/** Job 7: the DataProvider's insert (an upsert on the key), query, update, delete and batch on each table. */
@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

    /** collection path, by-key path, key column, a second column */
    private static final String[][] TABLES = {
            {"profile", "profilebyid", "_id", "name"},
            {"payment", "paymentbyid", "_id", "name"},
            {"item", "itembyid", "_id", "title"},
            {"dance", "dancebyid", "alias", "name"},
            {"artifact", "artifactid", "name", "meta"},
            {"stat", "statid", "_id", "agent"},
            {"datastorage", "datastorageid", "_id", "data"},
            {"mood", "moodid", "_id", "lastVisit"},
            {"notification", "notificationid", "_id", "title"},
            {"gamelevel", "gamelevelid", "_id", "title"},
            {"gamequestion", "gamequestionid", "_id", "answer_letters"}};

    @Test
    public void eachTableUpsertsQueriesUpdatesDeletesAndBatches() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String[] table : TABLES) {
            Uri collection = DataProvider.BASE_URI.buildUpon().appendPath(table[0]).build();
            Uri byKey = DataProvider.BASE_URI.buildUpon().appendPath(table[1]).appendPath("7").build();
            resolver.insert(collection, values(table, "7", "1"));
            resolver.insert(collection, values(table, "7", "2")); // same key: the row is updated
            assertEquals(table[0], "2", only(resolver.query(collection, null, null, null, null), table[3]));

            assertEquals(table[0], 1, resolver.update(byKey, values(table, null, "3"), null, null));
            assertEquals(table[0], "3", only(resolver.query(byKey, null, null, null, null), table[3]));

            ArrayList<ContentProviderOperation> batch = new ArrayList<>();
            batch.add(ContentProviderOperation.newInsert(collection).withValues(values(table, "8", "4")).build());
            batch.add(ContentProviderOperation.newDelete(byKey).build());
            resolver.applyBatch("mobi.zenraria.game.android.ru.db.main", batch);
            assertEquals(table[0], "4", only(resolver.query(collection, null, null, null, null), table[3]));

            assertEquals(table[0], 1, resolver.delete(collection, null, null));
        }
    }

    private static ContentValues values(String[] table, String key, String value) {
        ContentValues values = new ContentValues();
        if (key != null) values.put(table[2], key);
        values.put(table[3], value);
        return values;
    }

    /** The column of the one row the cursor holds. */
    private static String only(Cursor cursor, String column) {
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        } finally {
            cursor.close();
        }
    }
}
