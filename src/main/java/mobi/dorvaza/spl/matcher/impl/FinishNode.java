/*
 * Terminal label of a pattern. When the search reaches it, match turns the state into a completed
 * MatchState. That result carries the target, the buckets' markup and counter, the rule chain and
 * the accumulated bucket value.
 */
package mobi.dorvaza.spl.matcher.impl;

import mobi.dorvaza.spl.matcher.strategy.MatchState;

public class FinishNode extends Label {
    public final Object target;

    public FinishNode(Object target) {
        this.target = target;
    }

    @Override
    public MatchState match(SearchState state, SearchBuckets matched) {
        // only finishes once every word has been consumed
        return state.position == matched.wordCount()
                ? new MatchState(target,
                matched.markup,
                state.rule,
                matched.counter,
                state.bucket)
                : null;
    }

    @Override
    public String toString() {
        return "Finish(" + target + ")";
    }

    @Override
    public Object getKey() {
        // The key is the string form, so finish nodes whose targets print the same share a key.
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
