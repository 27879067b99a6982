/*
 * Registry key for graph minimization: two keys are equal when their labels have equal getKey
 * values and their children lists hold the same nodes in the same order. MatchNode keeps Object
 * identity equality, so the children are compared by identity.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.util.ArrayList;

public class NodeKey {
    public final Label label;
    public final ArrayList<MatchNode> children;

    NodeKey(MatchNode node) {
        label = node.label;
        children = node.children;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NodeKey nodeKey = (NodeKey) o;

        if (!children.equals(nodeKey.children)) return false;
        return label.getKey().equals(nodeKey.label.getKey());

    }

    @Override
    public int hashCode() {
        int result = label.getKey().hashCode();
        result = 31 * result + children.hashCode();
        return result;
    }
}
