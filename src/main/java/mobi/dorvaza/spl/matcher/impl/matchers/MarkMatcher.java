package mobi.dorvaza.spl.matcher.impl.matchers;

import java.util.ArrayList;
import java.util.Collection;

import mobi.dorvaza.spl.matcher.impl.Markup;
import mobi.dorvaza.spl.matcher.impl.SearchBuckets;
import mobi.dorvaza.spl.matcher.impl.SearchState;
import mobi.dorvaza.spl.matcher.pool.Pair;
import mobi.dorvaza.spl.matcher.pool.PoolNode;
import mobi.dorvaza.spl.matcher.strategy.BaseMatchFinder;

/**
 * Matches the marks of one type (a remote searcher's "searcher://..." uri) that start at the
 * current position, taking their words; the enclosing tag gets the mark's value.
 */
public class MarkMatcher extends BaseMatchFinder {
    /**
     * Marks are looked up by exactly this string.
     */
    public final String markType;

    public MarkMatcher(String markType) {
        this.markType = markType;
    }

    @Override
    public Collection<SearchState> match(SearchState state, SearchBuckets buckets) {
        ArrayList<SearchState> next = new ArrayList<SearchState>();
        int position = state.position;
        // Each mark that starts here yields its own follow-up states; no marks give an empty
        // result.
        for (Pair<Markup.Mark, Integer> found : buckets.markup.getMark(markType, position)) {
            Markup.Mark mark = found.first;
            // One reference for both ends: MarkRef has no equals, and the tag tree pairs the
            // mapping ends by equals.
            Markup.MarkRef ref = new Markup.MarkRef(markType, found.second);
            PoolNode node = buckets.counter.append(state.rule, position, "mapping_start", ref);
            node = buckets.counter.append(node, position + mark.wordCount, "mapping_end", ref);
            // The mark's cost, at most the characters of its words, which keeps the bucket in range.
            int chars = buckets.remainingLength(position) - buckets.remainingLength(position + mark.wordCount);
            next.addAll(expand(state, node, mark.wordCount, Math.min(mark.cost, chars)));
        }
        return next;
    }

    @Override
    public String toString() {
        return "Mark(" + markType + ")";
    }
}
