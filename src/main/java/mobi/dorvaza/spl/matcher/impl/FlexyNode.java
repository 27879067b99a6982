/*
 * Matches a single word against a pattern with a '*' wildcard at the start, the end or both. On a
 * hit, every child continues one word later, and the characters the wildcard absorbed are added to
 * the bucket.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.util.ArrayList;

import mobi.dorvaza.spl.matcher.strategy.MatchState;

public class FlexyNode extends Label {
    public final String pattern;
    /**
     * mode is 2 when the pattern is starred at both ends, which means a substring test. Otherwise
     * it is 1, and match rechecks pattern's first character to choose between a suffix test and a
     * prefix test.
     */
    private int mode;
    private String text;

    public FlexyNode(String pattern) {
        this.pattern = pattern;
        mode = 1;

        if(pattern.startsWith("*") && pattern.endsWith("*")) {
            text = pattern.substring(1, pattern.length() - 1);
            mode = 2;
        } else if(pattern.startsWith("*")) {
            text = pattern.substring(1, pattern.length());
        } else if(pattern.endsWith("*")) {
            text = pattern.substring(0, pattern.length() - 1);
        }

    }

    @Override
    public MatchState match(SearchState state, SearchBuckets matched) {
        if (state.position < matched.wordCount()) {
            String word = matched.words()[state.position];
            // Example: pattern "*ing" gives text "ing"; the word "singing" ends with it, so it
            // matches.
            boolean match = word.length() >= text.length() && (mode == 2 ? word.contains(text) : ( pattern.charAt(0) == '*' ? word.endsWith(text) : word.startsWith(text)));

            if(match) {
                ArrayList<MatchNode> children = state.node.children;
                int len = children.size();
                for (int c = 0; c < len; c++) {
                    // The bucket grows by the characters the wildcard covered: for "singing"
                    // against "ing", that is 7 - 3 = 4. The context is reset to null, which ends
                    // any star run.
                    matched.add(state.rule, state.position + 1, children.get(c), state.weight, state.bucket + word.length() - text.length(), null);
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Flexy(" + pattern + ")";
    }

    @Override
    public Object getKey() {
        return toString();
    }

    @Override
    public int maxLength() {
        return 5;
    }

    @Override
    public int charLength() {
        // Only the literal part counts toward the minimum characters, since the wildcard may cover
        // nothing.
        return text.length();
    }

    @Override
    public int wordCount() {
        return 1;
    }
}
