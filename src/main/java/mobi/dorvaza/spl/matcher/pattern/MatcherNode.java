/*
 * Leaf node of kind MATCHER wrapping a MatchFinder, created by PatternCompiler.addMatcher.
 */
package mobi.dorvaza.spl.matcher.pattern;

import mobi.dorvaza.spl.matcher.strategy.MatchFinder;

public class MatcherNode implements PatternNode {
    public final MatchFinder matcher;

    MatcherNode(MatchFinder matcher) {
        this.matcher = matcher;
    }

    @Override
    public int getKind() {
        return MATCHER;
    }
}
