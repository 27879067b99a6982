/*
 * Key/value pair; FuzzySearch parses key into entry words and uses value as the text.
 */
package mobi.dorvaza.spl.fuzzy;

import java.io.Serializable;

public class Synonym implements Serializable {
    public final String key;
    public final String value;

    public Synonym(String k, String v) {
        key = k;
        value = v;
    }
}
