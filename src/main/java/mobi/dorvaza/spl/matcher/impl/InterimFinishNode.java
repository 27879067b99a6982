/*
 * Resumes a deferred continuation at the same position. TokenNode, RepeatNode and PermutationsNode
 * prepend nodes onto the state's cost chain. match takes the head node from getFeature and the
 * remaining chain from getRest, then re-queues the search there.
 */
package mobi.dorvaza.spl.matcher.impl;

import mobi.dorvaza.spl.matcher.strategy.MatchState;
import mobi.dorvaza.spl.matcher.pool.CostChain;

public class InterimFinishNode extends Label {
    @Override
    public MatchState match(SearchState state, SearchBuckets matched) {
        MatchNode node = state.weight.getFeature();
        CostChain rest = state.weight.getRest();

        matched.add(state.rule, state.position, node, rest, state.bucket, state.context);
        return null;
    }

    @Override
    public String toString() {
        return "InterimFinish";
    }

    @Override
    public Object getKey() {
        return toString();
    }

    @Override
    public int maxLength() {
        return 100;
    }

    @Override
    public int charLength() {
        return 0;
    }

    @Override
    public int wordCount() {
        return 0;
    }

}
