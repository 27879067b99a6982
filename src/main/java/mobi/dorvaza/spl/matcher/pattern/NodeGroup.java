package mobi.dorvaza.spl.matcher.pattern;

/**
 * Base for nodes that wrap an ordered child list; children keeps caller order.
 */
public abstract class NodeGroup implements PatternNode {
    public final PatternNode[] children;

    public NodeGroup(PatternNode[] children) {
        this.children = children;
    }
}
