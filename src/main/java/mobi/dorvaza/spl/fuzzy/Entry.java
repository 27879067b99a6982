/*
 * One searchable phrase: the parsed words of its key and the text it maps to.
 */
package mobi.dorvaza.spl.fuzzy;

import java.io.Serializable;

class Entry implements Serializable {
    String text;
    String[] words;
}
