/*
 * Matches the wrapped node one or more times. match searches node now and prepends a continuation
 * whose children are the current node's children plus the current node itself. After each pass the
 * search can therefore go on, or loop back into another repetition.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import mobi.dorvaza.spl.matcher.strategy.MatchState;
import mobi.dorvaza.spl.matcher.pool.CostChain;

public class RepeatNode extends Label {
    public MatchNode node;

    public RepeatNode(MatchNode node) {
        this.node = node;
    }

    @Override
    public MatchState match(SearchState state, SearchBuckets matched) {
        ArrayList newChildren = new ArrayList(state.node.children);
        newChildren.add(state.node);

        // The continuation uses Label.EMPTY with zero minimums, so it consumes nothing and only
        // branches.
        CostChain again = state.weight.prepend(new MatchNode(Label.EMPTY, newChildren, 0, 0));

        matched.add(state.rule, state.position, node, again, state.bucket, state.context);

        return null;
    }

    @Override
    public String toString() {
        return "Repeat(" + node.toString() + ")";
    }

    @Override
    public Object getKey() {
        return toString();
    }

    @Override
    public Collection<MatchNode> getChildren() {
        return Collections.singletonList(node);
    }

    @Override
    public int maxLength() {
        return 1;
    }

    @Override
    public int charLength() {
        // The length estimates are those of a single repetition.
        return node.minChars;
    }

    @Override
    public int wordCount() {
        return node.minWords;
    }

}
