package mobi.dorvaza.spl.matcher.pattern;

/**
 * Base for nodes that wrap an ordered child list; elements keeps caller order.
 */
public abstract class NodeGroup implements PatternNode {
    public final PatternNode[] elements;

    public NodeGroup(PatternNode[] elements) {
        this.elements = elements;
    }
}
