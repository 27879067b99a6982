/*
 * Group node of kind OPTIONAL holding the scope closed by PatternCompiler.endOptional.
 */
package mobi.dorvaza.spl.matcher.pattern;

public class OptionalNode extends NodeGroup {
    public OptionalNode(PatternNode[] nodes) {
        super(nodes);
    }

    @Override
    public int getKind() {
        return OPTIONAL;
    }

}
