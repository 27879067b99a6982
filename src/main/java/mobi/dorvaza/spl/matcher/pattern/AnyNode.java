/*
 * Leaf pattern node of kind ACCEPT_ANY, created by PatternCompiler.addWildcard.
 */
package mobi.dorvaza.spl.matcher.pattern;

public class AnyNode implements PatternNode {

    @Override
    public int getKind() {
        return ACCEPT_ANY;
    }
}
