/*
 * Carries the tag tree, match value and offset that matchMarkup computes from a found MatchState.
 */
package mobi.dorvaza.spl.matcher.strategy;

public class MatchResult {
    public final MarkupEntryMap markups;
    public final Object value;
    public final int offset;

    public MatchResult(MarkupEntryMap markups, Object value, int offset) {
        this.markups = markups;
        this.value = value;
        this.offset = offset;
    }
}
