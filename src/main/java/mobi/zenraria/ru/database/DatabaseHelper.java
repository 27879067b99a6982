/*
 * Opens the app's SQLite database and hands all schema work to a DataProvider. On creation it
 * builds tables and runs the provider's setup hooks, and on a version change it tears the schema
 * down and rebuilds it. On every open it turns on foreign keys for writable connections.
 */
package mobi.zenraria.ru.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

import mobi.zenraria.ru.util.TraceLog;

class DatabaseHelper extends SQLiteOpenHelper {

    final DataProvider provider;

    DatabaseHelper(DataProvider provider, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.provider = provider;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        TraceLog.verbose(256);
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TraceLog.verbose(256);

        if (db == null) {
            TraceLog.error(256, "DB null!");
            return;
        }

        // Exceptions are logged and not rethrown, so a failed step does not stop the database from
        // opening.
        try {
            if (!db.isReadOnly()) {
                provider.createTables(db);
                provider.onSchemaPrepared(db);
                provider.onStartup(db);
            } else {
                db.setLocale(new Locale("ru_RU"));
            }
        } catch (Exception e) {
            TraceLog.logException(256, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TraceLog.verbose(256, oldVersion, newVersion);

        if (db == null) {
            TraceLog.error(256, "DB null!");
            return;
        }

        // The upgrade drops the provider's tables and recreates them rather than migrating, so
        // rows in them are lost. onShutdown runs before the drop, and onSchemaUpdated runs between
        // drop and create.
        try {
            provider.onShutdown(db);
            provider.dropTables(db);
            provider.onSchemaUpdated(db);
            provider.createTables(db);
            provider.onSchemaPrepared(db);
            provider.onStartup(db);
        } catch (Exception e) {
            TraceLog.logException(256, e);
        }
    }
}
