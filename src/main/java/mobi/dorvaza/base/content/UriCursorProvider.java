package mobi.dorvaza.base.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Simple content provider which converts client provided content
 * {@link android.net.Uri} into real one and returns it to client and
 * does not provide any other operations like {@link #insert(android.net.Uri, android.content.ContentValues)},
 * {@link #delete(android.net.Uri, String, String[])}, {@link #update(android.net.Uri, android.content.ContentValues, String, String[])}.
 * {@link #query(android.net.Uri, String[], String, String[], String)}
 * is the only operation and it returns cursor with single row single column {@code value}
 * which contains the resolved URI as string.
 */
public abstract class UriCursorProvider extends ContentProvider {
    /**
     * Holds no state, so creation always succeeds.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] strings, String s, String[] strings2, String s2) {
        // A null return from resolveUri makes toString throw. The projection, selection and sort
        // arguments are ignored.
        final Uri targetUri = resolveUri(uri);
        final String targetUriStr = targetUri.toString();
        // Always exactly one row and one column named value.
        MatrixCursor cursor = new MatrixCursor(new String[]{ "value" }, 1);

        cursor.addRow(new String[]{ targetUriStr });
        return cursor;
    }

    /**
     * Final, so subclasses all report this single item type.
     */
    @Override
    public final String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd.mobi.voiceassistant.uri";
    }

    /**
     * Final write operations always throw, which keeps the provider query-only.
     */
    @Override
    public final Uri insert(Uri uri, ContentValues contentValues) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int delete(Uri uri, String s, String[] strings) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        throw new UnsupportedOperationException();
    }

    /**
     * Resolves client provided uri into real uri.
     * @param uriFromQuery client provided original uri
     * @return real resolved uri
     */
    public abstract Uri resolveUri(Uri uriFromQuery);
}
