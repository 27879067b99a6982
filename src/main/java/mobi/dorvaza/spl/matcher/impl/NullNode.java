/*
 * Epsilon step that consumes no word and records nothing: match forwards the state unchanged to
 * each child of the current node. The label appears only in toString, so nodes with different
 * labels get different keys.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.util.ArrayList;

import mobi.dorvaza.spl.matcher.strategy.MatchState;

public class NullNode extends Label {
    public final String label;

    public NullNode(String label) {
        this.label = label;
    }

    @Override
    public MatchState match(SearchState state, SearchBuckets matched) {
        ArrayList<MatchNode> children = state.node.children;
        int len = children.size();
        for (int c = 0; c < len; c++) {
            matched.add(state.rule, state.position, children.get(c), state.weight, state.bucket, state.context);
        }
        return null;
    }

    @Override
    public String toString() {
        return "Null(" + label + ")";
    }

    @Override
    public Object getKey() {
        return toString();
    }

    @Override
    public int maxLength() {
        // Zero width, so the node adds nothing to the length estimates.
        return 0;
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
