/*
 * Lets an external MatchFinder decide which search states follow from the current one. match
 * delegates to the finder and copies every returned state into the buckets field by field. The
 * label never completes a match itself, so match always returns null.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.util.Collection;

import mobi.dorvaza.spl.matcher.strategy.MatchFinder;
import mobi.dorvaza.spl.matcher.strategy.MatchState;

public class DynamicNode extends Label {
    public final MatchFinder matcher;

    public DynamicNode(MatchFinder matcher) {
        this.matcher = matcher;
    }

    @Override
    public MatchState match(SearchState state, SearchBuckets matched) {
        final Collection<SearchState> result = matcher.match(state, matched);
        // A null collection from the finder means there is no continuation, and nothing is added.
        if (result != null) {
            for (SearchState s : result) {
                matched.add(s.rule, s.position, s.node, s.weight, s.bucket, s.context);
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "Dynamic(" + matcher + ")";
    }

    @Override
    public Object getKey() {
        return matcher;
    }

    @Override
    public int maxLength() {
        return 10;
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
