package mobi.dorvaza.spl.matcher.pattern;

/**
 * Group of nodes under the tag given to beginTag.
 */
public class TagNode extends NodeGroup {
    public final String tag;

    TagNode(PatternNode[] nodes, String tag) {
        super(nodes);
        this.tag = tag;
    }

    @Override
    public int getKind() {
        return TAG;
    }
}
