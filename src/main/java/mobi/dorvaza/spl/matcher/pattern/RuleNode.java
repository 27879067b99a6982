/*
 * Leaf node of kind RULE wrapping a WordLocator, created by PatternCompiler.addRule.
 */
package mobi.dorvaza.spl.matcher.pattern;

import mobi.dorvaza.spl.matcher.strategy.WordLocator;

public class RuleNode implements PatternNode {
    public final WordLocator rule;
    RuleNode(WordLocator rule) {
        this.rule = rule;
    }

    @Override
    public int getKind() {
        return RULE;
    }
}
