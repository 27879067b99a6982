/*
 * Pattern node of kind ALTERNATIVE whose branches are SequenceNodes, built by
 * PatternCompiler.endChoice and endMaybe.
 */
package mobi.dorvaza.spl.matcher.pattern;

public class ChoiceNode extends LabeledNode implements PatternNode {
    public final SequenceNode[] alternatives;

    ChoiceNode(SequenceNode[] alternatives) {
        this.alternatives = alternatives;
    }

    @Override
    public int getKind() {
        return ALTERNATIVE;
    }
}
