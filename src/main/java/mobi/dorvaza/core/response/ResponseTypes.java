package mobi.dorvaza.core.response;

/**
 * Content types of a response payload, as bits: what it says and what it shows.
 */
public class ResponseTypes {
    /** Text to speak: a String, CharSequence or the speech of an Utterance. */
    public static final int TEXT = 1;
    /** A view: a Bubble or RemoteViews. */
    public static final int VIEW = 2;

    /**
     * Nothing to speak.
     */
    public static boolean isSilent(int contentType) {
        // Tests only the TEXT bit: VIEW (2) is silent, while TEXT|VIEW (3) is not.
        return (contentType & TEXT) == 0;
    }

    /**
     * A view without speech, which the character does not talk to.
     */
    public static boolean isStatic(int contentType) {
        // Exact comparison, so 3 (text plus view) is not static.
        return contentType == VIEW;
    }
}
