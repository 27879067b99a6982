/*
 * Accepts a single word made only of ASCII digits at offset and returns offset + 1, so "42" at
 * offset 1 gives 2. It returns -1 when offset is past the end or the word has any other character.
 * An empty word counts as all digits.
 */
package mobi.dorvaza.core.token;

import mobi.dorvaza.spl.matcher.strategy.WordLocator;

public class NumberDynamicMultiToken implements WordLocator {
    public NumberDynamicMultiToken() {
    }

    @Override
    public int find(String[] words, int offset) {
        if (words.length > offset) {
            for (char c : words[offset].toCharArray()) {
                if (c < '0' || c > '9')
                    return -1;
            }
            return offset + 1;
        }
        return -1;
    }
}
