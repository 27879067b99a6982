/*
 * Matches exactly one literal word. If the word at the current position equals word, every child
 * continues one position later.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.util.ArrayList;

import mobi.dorvaza.spl.matcher.strategy.MatchState;

public class WordNode extends Label {
    public final String word;

    public WordNode(String word) {
        this.word = word;
    }

    @Override
    public MatchState match(SearchState state, SearchBuckets matched) {
        // The comparison uses equals, so matching is case-sensitive; at the end of the input
        // nothing is added.
        if (state.position < matched.wordCount() && matched.words()[state.position].equals(word)) {
            ArrayList<MatchNode> children = state.node.children;
            int len = children.size();
            for (int c = 0; c < len; c++) {
                // The bucket stays unchanged for an exact word, unlike in FlexyNode and StarNode.
                // The context resets to null, which ends any star run.
                matched.add(state.rule, state.position + 1, children.get(c), state.weight, state.bucket, null);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Word(" + word + ")";
    }

    @Override
    public Object getKey() {
        return toString();
    }

    @Override
    public int maxLength() {
        return 10;
    }

    @Override
    public int charLength() {
        return word.length();
    }

    @Override
    public int wordCount() {
        return 1;
    }

}
