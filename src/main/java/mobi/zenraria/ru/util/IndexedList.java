/*
 * An ArrayList with a public index field that starts at -1; no list operation changes it.
 */
package mobi.zenraria.ru.util;

import java.util.ArrayList;

public class IndexedList<T> extends ArrayList<T> {
    public int index = -1;
}
