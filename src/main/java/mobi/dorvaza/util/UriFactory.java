package mobi.dorvaza.util;

import android.net.Uri;

/**
 * Carries a phrase as an Intent data URI and back: toText(toUri(text)) gives text.
 */
public class UriFactory {
    public static Uri toUri(String text) {
        // The text becomes the encoded scheme-specific part, so spaces and symbols survive; toText
        // decodes them.
        return Uri.fromParts("text", text, null);
    }

    public static Uri createUri(CharSequence text) {
        return toUri(text.toString());
    }

    public static String toText(Uri uri) {
        return uri.getSchemeSpecificPart();
    }

    public static String getQuery(Uri uri) {
        // The same as toText.
        return toText(uri);
    }
}
