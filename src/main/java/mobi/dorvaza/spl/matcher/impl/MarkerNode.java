/*
 * Zero-width label that records a key/value marker in the rule chain. match asks the buckets'
 * counter to create a PoolNode linked to the current rule at the current position. Every child
 * then continues from the same position under that new rule.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.util.ArrayList;

import mobi.dorvaza.spl.matcher.strategy.MatchState;
import mobi.dorvaza.spl.matcher.pool.PoolNode;

public class MarkerNode extends Label {
    public final String key, value;

    public MarkerNode(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public MatchState match(SearchState state, SearchBuckets matched) {
        // The marker is created once and shared by all children, so every branch carries the same
        // marker node.
        PoolNode newRule = matched.counter.createNode(state.rule, state.position, key, value);

        ArrayList<MatchNode> children = state.node.children;
        int len = children.size();
        for (int c = 0; c < len; c++) {
            matched.add(newRule, state.position, children.get(c), state.weight, state.bucket, state.context);
        }
        return null;
    }

    @Override
    public String toString() {
        return "Marker(" + key + "," + value + ")";
    }

    @Override
    public Object getKey() {
        return toString();
    }

    @Override
    public int maxLength() {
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
