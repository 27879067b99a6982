/*
 * Advances a search by asking a WordLocator where the next word occurs in the bucket's words, then
 * moving every child node to that position.
 */
package mobi.dorvaza.spl.matcher.strategy;

import java.util.ArrayList;
import java.util.Collection;

import mobi.dorvaza.spl.matcher.impl.MatchNode;
import mobi.dorvaza.spl.matcher.impl.SearchBuckets;
import mobi.dorvaza.spl.matcher.impl.SearchState;

public class IndexedMatchFinder implements MatchFinder {
    public final WordLocator locator;

    public IndexedMatchFinder(WordLocator locator) {
        this.locator = locator;
    }

    @Override
    public Collection<SearchState> match(SearchState state, SearchBuckets buckets) {
        ArrayList<SearchState> next = new ArrayList<SearchState>();
        int position = locator.find(buckets.words(), state.position);
        // A result of -1 leaves the list empty; otherwise rule, weight, bucket and context carry
        // over unchanged.
        if (position != -1) {
            for (MatchNode matchNode : state.node.children) {
                next.add(new SearchState(state.rule, position, matchNode, state.weight, state.bucket, state.context));
            }
        }
        return next;
    }
}
