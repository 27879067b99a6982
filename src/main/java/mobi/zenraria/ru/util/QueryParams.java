package mobi.zenraria.ru.util;

import android.net.Uri;

import java.util.Arrays;

/**
 * The parts of one content provider query, built by the table classes.
 */
public class QueryParams {
    public Uri uri;
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    public String sortOrder;

    @Override
    public String toString() {
        // The projection is not printed; Arrays.toString prints a null args array as "null".
        return "QueryParams uri=" + uri + " selection=" + selection + " args="
                + Arrays.toString(selectionArgs) + " order=" + sortOrder;
    }
}
