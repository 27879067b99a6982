/*
 * Matches its items in any order. Each step picks one remaining item and searches it. It also
 * prepends onto the cost chain a new PermutationsNode that holds the leftover items and keeps the
 * original children as its continuation. Once no items remain, the search moves on to those
 * children. Stars get special handling so that runs of them are not tried in every order.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import mobi.dorvaza.spl.matcher.strategy.MatchState;

public class PermutationsNode extends Label {
    /**
     * minWidth holds the sum of the items' minChars and maxWidth the sum of their minWords;
     * charLength and wordCount return them.
     */
    private int minWidth, maxWidth;
    public ArrayList<MatchNode> items;
    public final boolean anchored;

    @Override
    public Collection getChildren() {
        return getItems();
    }

    public PermutationsNode(ArrayList<MatchNode> items, boolean anchored) {
        minWidth = maxWidth = 0;
        this.items = items;
        this.anchored = anchored;

        for (MatchNode item : items) {
            minWidth += item.minChars;
            maxWidth += item.minWords;
        }
    }

    @Override
    public MatchState match(SearchState state, SearchBuckets matched) {
        // nothing left to permute, or only an anchored run of stars remains
        boolean onPass = !(!items.isEmpty() && (!anchored || !(items.get(0).label instanceof StarNode) || !items.get(items.size() - 1).label.isEpsilon()));

        if (onPass) {
            for (MatchNode node : state.node.children) {
                matched.add(state.rule, state.position, node, state.weight, state.bucket, state.context);
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                // skip a star that follows another star, and any star right after one was taken
                MatchNode item = items.get(i);
                if ((i != 0 && item.label.isEpsilon() && items.get(i - 1).label.isEpsilon()) || (anchored && item.label.isEpsilon()))
                    continue;

                ArrayList<MatchNode> permutationLeftovers = new ArrayList(items.size() - 1);
                permutationLeftovers.addAll(items.subList(0, i));
                permutationLeftovers.addAll(items.subList(i + 1, items.size()));
                // The chosen item is searched now. The leftovers node is anchored when that item
                // was a star, so the next step cannot take another star immediately. Example: from
                // items [A, B, C], choosing B queues B with a pending Permutations([A, C]).
                matched.add(state.rule, state.position, item, state.weight.prepend(new MatchNode(new PermutationsNode(permutationLeftovers, item.label.isEpsilon()), state.node.children)), state.bucket, state.context);
            }
        }

        return null;
    }

    @Override
    public String toString() {
        return "Permutations()";
    }

    @Override
    public Object getKey() {
        // Keyed by identity, so no two instances share a key.
        return this;
    }

    @Override
    public int maxLength() {
        return -1;
    }

    @Override
    public int charLength() {
        return minWidth;
    }

    @Override
    public int wordCount() {
        return maxWidth;
    }

    public List<MatchNode> getItems() {
        return items;
    }

    @Override
    public void registerKeys(HashMap<NodeKey, MatchNode> processed) {
        // Each item is replaced by its minimized form from processed, in a new list rather than by
        // editing the old one.
        ArrayList<MatchNode> minimizedItems = new ArrayList(items.size());
        for (MatchNode item : items) {
            minimizedItems.add(NodeMerger.minimize(item, processed));
        }
        items = minimizedItems;
    }

}
