/*
 * Combines and compacts MatchNode graphs and fills in their cost bounds. mergeNodes joins the
 * child lists of two roots; minimize shares identical subgraphs through a registry, splices out
 * null-labelled nodes and merges siblings with equal label keys; computeCosts walks the result
 * once to set minimum word and character counts per node.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

public class NodeMerger {
    static int mergeCount = 0;

    /**
     * Keeps left's label; the stable sort orders children by descending label maxLength, with
     * left's children ahead of right's on ties.
     */
    static MatchNode mergeNodes(MatchNode left, MatchNode right) {
        MatchNode join = new MatchNode(left.label);
        join.children.addAll(left.children);
        join.children.addAll(right.children);
        Collections.sort(join.children, new LabelCostComparator());
        return join;
    }

    /**
     * Returns the registered node for an equal key, otherwise a fresh copy with minimized
     * children; the copy is registered before its children are visited, so a path that reaches the
     * same key again gets that copy instead of recursing forever.
     */
    public static MatchNode minimize(MatchNode node, HashMap<NodeKey, MatchNode> registry) {
        node.label.registerKeys(registry);
        NodeKey nodeKey = new NodeKey(node);
        MatchNode result = registry.get(nodeKey);
        if (result == null) {
            if (node.children.isEmpty()) {
                result = node;
                registry.put(nodeKey, result);
            } else {
                MatchNode nodeRef = new MatchNode(node.label);
                registry.put(nodeKey, nodeRef);

                ArrayList<MatchNode> minimized = new ArrayList<>();
                for (MatchNode child : node.children) {
                    MatchNode newChild = minimize(child, registry);
                    // The children of a null-labelled child are lifted into this list, so the null
                    // node itself disappears from the minimized graph.
                    if (newChild.label instanceof NullNode) {
                        minimized.addAll(newChild.children);
                    } else {
                        minimized.add(newChild);
                    }
                }
                HashMap<Object, MatchNode> children = new HashMap<>();
                for (MatchNode child : minimized) {
                    MatchNode sameVale = children.get(child.value());
                    if (sameVale == null) {
                        children.put(child.value(), child);
                    } else {
                        // Siblings with equal value() collapse into one: a childless newcomer
                        // replaces the stored node, two nodes with children become one node
                        // holding the newcomer's children then the stored one's, and a stored leaf
                        // stays ahead of a newcomer with children.
                        if (child.children.isEmpty()) {
                            sameVale = child;
                        } else if (!sameVale.children.isEmpty()) {
                            MatchNode merge = new MatchNode(child.label);
                            merge.children.addAll(child.children);
                            merge.children.addAll(sameVale.children);
                            sameVale = merge;
                        }
                        children.put(child.value(), sameVale);
                    }
                }

                nodeRef.children.addAll(children.values());
                // HashMap order is not fixed, so only this maxLength sort decides the child order.
                Collections.sort(nodeRef.children, new ReverseLabelCostComparator());
                result = nodeRef;

            }
        }
        return result;
    }


    /**
     * Visits each node once; on a cycle, a node already in visited keeps whatever bounds it holds
     * at that moment.
     */
    static void computeCosts(MatchNode node, HashSet<MatchNode> visited) {
        if (visited.add(node)) {
            // A leaf's own label lengths are not counted.
            if (node.children.isEmpty()) {
                node.minWords = 0;
                node.minChars = 0;
                node.minChildWords = 0;
                node.minChildChars = 0;
            } else {
                // Subgraphs held by the label are costed before this node's own lengths are read.
                for (MatchNode child : node.label.getChildren()) {
                    computeCosts(child, visited);
                }
                node.minChildWords = Integer.MAX_VALUE;
                node.minChildChars = Integer.MAX_VALUE;
                for (MatchNode child : node.children) {
                    computeCosts(child, visited);
                    node.minChildChars = Math.min(node.minChildChars, child.minChars);
                    node.minChildWords = Math.min(node.minChildWords, child.minWords);
                }
                // E.g. a label with wordCount 1 over children needing 2 and 0 words gives minWords
                // 1.
                node.minChars = node.minChildChars + node.label.charLength();
                node.minWords = node.minChildWords + node.label.wordCount();
            }
        }
    }
}
