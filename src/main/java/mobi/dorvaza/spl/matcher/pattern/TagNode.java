package mobi.dorvaza.spl.matcher.pattern;

/**
 * Group of nodes under the tag given to beginTag.
 */
public class TagNode extends NodeGroup {
    public final String tag;
    /**
     * The nodes as one sequence, which Grammar compiles in place of the tag's content.
     */
    public final PatternNode element;

    TagNode(PatternNode[] nodes, String tag) {
        super(nodes);
        this.tag = tag;
        this.element = new SequenceNode(nodes);
    }

    @Override
    public int getKind() {
        return TAG;
    }
}
