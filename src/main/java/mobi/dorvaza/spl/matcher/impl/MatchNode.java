/*
 * Vertex of the grammar graph: a label to match and the successor nodes that may follow it.
 * minWords and minChars are lower bounds on the words and characters needed from this node onward,
 * set by computeCosts, and the minChild fields hold the smallest of the children's bounds.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.io.Serializable;
import java.util.ArrayList;

public final class MatchNode implements Serializable {
    public int minWords;
    public int minChars;

    public int minChildWords;
    public int minChildChars;

    public final Label label;
    public final ArrayList<MatchNode> children;

    public MatchNode(Label label) {
        this.label = label;
        this.children = new ArrayList<>();
    }

    public MatchNode(Label label, ArrayList<MatchNode> children) {
        this.label = label;
        this.children = children;
    }

    public MatchNode(Label label, ArrayList<MatchNode> children, int webCost, int symbolCost) {
        this.label = label;
        this.minWords = webCost;
        this.minChars = symbolCost;
        this.children = children;
    }

    public Object value() {
        return label.getKey();
    }

    @Override
    public String toString() {
        return "MatchingNode(" + label + ")";
    }

}
