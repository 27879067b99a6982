/*
 * Produces the search states reachable from a given state; NULL_FINDER is a shared instance whose
 * match returns null.
 */
package mobi.dorvaza.spl.matcher.strategy;

import java.util.Collection;

import mobi.dorvaza.spl.matcher.impl.SearchBuckets;
import mobi.dorvaza.spl.matcher.impl.SearchState;

public interface MatchFinder {
    final NullMatchFinder NULL_FINDER = new NullMatchFinder();

    public Collection<SearchState> match(SearchState state, SearchBuckets buckets);
}
