package mobi.dorvaza.spl.keyvalue;

/**
 * One row of a key/value list: the phrase to match and the key reported when it matches (a
 * content provider's "value" and "_id" columns).
 */
public class KeyValueEntry {
    public final String value;
    public final String key;

    public KeyValueEntry(String value, String key) {
        this.value = value;
        // Fields are public and final; nothing here rejects null or empty strings.
        this.key = key;
    }
}
