/*
 * Read-only provider that lists the device contacts as key/value rows. Each query copies the
 * contact id and display name from the Contacts provider into an in-memory cursor with the columns
 * _id and value. The uri, projection, selection and sort arguments are not used, and insert,
 * delete and update all throw.
 */
package mobi.dorvaza.builtin.calls;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

/**
 * The key/value source of the Contact token: one row per contact, "_id" the contact id and "value"
 * its display name, as the pattern builder reads a key/value provider.
 */
public class ContactKeyValueProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.mobi.voiceassistant.key_value.fuzzy";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor result = new MatrixCursor(new String[] {"_id", "value"});
        // When the resolver returns null, the empty MatrixCursor is returned as is, with no rows.
        Cursor contacts = getContext().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
        if (contacts != null) {
            while (contacts.moveToNext()) {
                // Column 0 is _ID and column 1 is DISPLAY_NAME, following the projection order
                // above; the id is copied as a string.
                result.addRow(new Object[] {contacts.getString(0), contacts.getString(1)});
            }
            // The source cursor is closed here, since only the copied MatrixCursor leaves this
            // method.
            contacts.close();
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
