/*
 * Group node of kind SEQUENCE, used for choice branches and tag and repeat bodies.
 */
package mobi.dorvaza.spl.matcher.pattern;

public class SequenceNode extends NodeGroup {
    SequenceNode(PatternNode[] nodes) {
        super(nodes);
    }

    @Override
    public int getKind() {
        return SEQUENCE;
    }
}
