/*
 * Linked chain of MatchNode features in which each link caches cost and weight, the sums of
 * minWords and minChars over itself and all later links. A chain ends at a link with no feature,
 * such as EMPTY, and prepend adds a link in front.
 */
package mobi.dorvaza.spl.matcher.pool;

import mobi.dorvaza.spl.matcher.impl.MatchNode;

public final class CostChain {
    public static final CostChain EMPTY = new CostChain();


    private final MatchNode feature;
    private final CostChain rest;
    public int cost = 0;
    public int weight = 0;

    public CostChain() {
        feature = null;
        rest = null;
    }

    // totals accumulate over the whole chain
    public CostChain(MatchNode feature, CostChain rest) {
        this.feature = feature;
        this.rest = rest;

        // Example: prepending a node with minWords 2 to a chain of cost 3 gives cost 5.
        cost += feature.minWords;
        weight += feature.minChars;

        // rest must not be null, and an empty rest adds nothing.
        if (!this.rest.isEmpty()) {
            cost += rest.cost;
            weight += rest.weight;
        }
    }

    public CostChain prepend(MatchNode node) {
        return new CostChain(node, this);
    }

    public CostChain getRest() {
        return rest;
    }

    public MatchNode getFeature() {
        return feature;
    }

    public boolean isEmpty() {
        return feature == null;
    }
}
