/*
 * Mutable record of one pending step of the search: which node to try at which word, the rule slot
 * and cost chain carried along, the bucket it is queued in, and an optional StarNode context.
 * SearchBuckets pools these instances and refills them through assign instead of creating new
 * ones.
 */
package mobi.dorvaza.spl.matcher.impl;

import mobi.dorvaza.spl.matcher.pool.CostChain;
import mobi.dorvaza.spl.matcher.pool.PoolNode;

public final class SearchState {
    public PoolNode rule;
    public int position;
    public MatchNode node;
    public CostChain weight;
    public int bucket;
    public StarNode context;

    public SearchState() {

    }

    public SearchState(PoolNode rule, int position, MatchNode node, CostChain weight, int bucket, StarNode context) {
        this.rule = rule;
        this.position = position;
        this.node = node;
        this.weight = weight;
        this.bucket = bucket;
        this.context = context;
    }

    void assign(PoolNode rule, int position, MatchNode node, CostChain weight, int bucket, StarNode context) {
        this.rule = rule;
        this.position = position;
        this.node = node;
        this.weight = weight;
        this.bucket = bucket;
        this.context = context;
    }
}
