/*
 * Wildcard that matches zero or more words. Each step swallows one word and stays on the same
 * node, and it also moves straight to the children without consuming anything.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.util.ArrayList;

import mobi.dorvaza.spl.matcher.strategy.MatchState;

public class StarNode extends Label {

    @Override
    public boolean isEpsilon() {
        return true;
    }

    @Override
    public MatchState match(SearchState state, SearchBuckets matched) {
        // context marks that this star is mid-run. A state whose context belongs to a different
        // star does not consume words here, so two stars never swallow words in the same run.
        if ((state.context == null || state.context == this) && state.position < matched.wordCount()) {
            String word = matched.words()[state.position];
            // The bucket grows by the swallowed word's length, for example by 5 for "hello".
            matched.add(state.rule, state.position + 1, state.node, state.weight, state.bucket + word.length(), this);
        }

        ArrayList<MatchNode> children = state.node.children;
        int len = children.size();
        for (int c = 0; c < len; c++) {
            matched.add(state.rule, state.position, children.get(c), state.weight, state.bucket, state.context);
        }
        return null;
    }

    @Override
    public String toString() {
        return "Star";
    }

    @Override
    public Object getKey() {
        return toString();
    }

    @Override
    public int maxLength() {
        return -5;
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
