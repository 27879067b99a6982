package mobi.dorvaza.spl.matcher.pattern;

/**
 * Wraps the nodes collected between beginRepeat and endRepeat.
 */
public class RepeatNode extends NodeGroup {
    /**
     * The nodes as one sequence, which Grammar compiles as the repeated body.
     */
    public final PatternNode element;

    public RepeatNode(PatternNode[] nodes) {
        super(nodes);
        this.element = new SequenceNode(nodes);
    }

    @Override
    public int getKind() {
        return REPEAT;
    }
}
