/*
 * Returns a word index searched from a position; -1 means none found.
 */
package mobi.dorvaza.spl.matcher.strategy;

import java.io.Serializable;

public interface WordLocator extends Serializable {
    public int find(String[] words, int position);
}
