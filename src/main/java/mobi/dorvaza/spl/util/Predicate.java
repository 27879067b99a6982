/*
 * Single-method test on any object; filter keeps elements that pass.
 */
package mobi.dorvaza.spl.util;

public interface Predicate {
    public boolean test(Object object);
}
