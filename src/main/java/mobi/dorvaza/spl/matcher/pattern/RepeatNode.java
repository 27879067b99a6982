package mobi.dorvaza.spl.matcher.pattern;

/**
 * Wraps the nodes collected between beginRepeat and endRepeat.
 */
public class RepeatNode extends NodeGroup {
    public RepeatNode(PatternNode[] nodes) {
        super(nodes);
    }

    @Override
    public int getKind() {
        return REPEAT;
    }
}
