/*
 * Removes in place each element the predicate rejects, using the iterator's remove; a null
 * collection or predicate leaves everything untouched.
 */
package mobi.dorvaza.spl.util;

import java.util.Collection;
import java.util.Iterator;

public class CollectionUtils {
    public static void filter(Collection<?> collection, Predicate predicate) {
        if (collection != null && predicate != null) {
            for (Iterator<?> iterator = collection.iterator(); iterator.hasNext();) {
                if (!predicate.test(iterator.next())) {
                    iterator.remove();
                }
            }
        }
    }
}
