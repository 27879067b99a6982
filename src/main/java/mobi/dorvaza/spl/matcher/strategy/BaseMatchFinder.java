/*
 * Gives MatchFinder implementations a shared step that fans a search state out to each child of
 * its node.
 */
package mobi.dorvaza.spl.matcher.strategy;

import java.util.ArrayList;
import java.util.Collection;

import mobi.dorvaza.spl.matcher.impl.MatchNode;
import mobi.dorvaza.spl.matcher.impl.SearchState;
import mobi.dorvaza.spl.matcher.pool.PoolNode;

public abstract class BaseMatchFinder implements MatchFinder {
    public Collection<SearchState> expand(SearchState state, PoolNode rule, int positionLimit, int bucketLimit) {
        ArrayList<SearchState> expanded = new ArrayList<SearchState>(state.node.children.size());
        for (MatchNode matchNode : state.node.children) {
            // Children keep the weight, advance position and bucket by the given amounts, and
            // start with no context.
            expanded.add(new SearchState(rule, state.position + positionLimit, matchNode, state.weight, state.bucket + bucketLimit, null));
        }
        return expanded;
    }
}
