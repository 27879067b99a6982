/*
 * Finder whose match returns null instead of a collection, so callers must check for null;
 * toString gives "Null".
 */
package mobi.dorvaza.spl.matcher.strategy;

import java.util.Collection;

import mobi.dorvaza.spl.matcher.impl.SearchBuckets;
import mobi.dorvaza.spl.matcher.impl.SearchState;

public class NullMatchFinder implements MatchFinder {
    @Override
    public Collection<SearchState> match(SearchState state, SearchBuckets buckets) {
        return null;
    }

    @Override
    public String toString() {
        return "Null";
    }
}
