/*
 * Wraps an inner pattern node as a tagged token. match optionally records a "tag_start" marker,
 * then searches node. It also prepends onto the cost chain a node labelled with the paired
 * TokenEndNode, which holds the token's original children. That end label later records "tag_end"
 * and resumes at those children. registerKeys swaps node for its minimized form.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import mobi.dorvaza.spl.matcher.strategy.MatchState;
import mobi.dorvaza.spl.matcher.pool.CostChain;
import mobi.dorvaza.spl.matcher.pool.PoolNode;

public class TokenNode extends Label {
    public final String tagName, tagValue;
    public final TokenEndNode end;
    public MatchNode node;

    @Override
    public Collection getChildren() {
        return getChildList();
    }

    public TokenNode(MatchNode node, String tagName, String tagValue) {
        this.node = node;
        this.tagName = tagName;
        this.tagValue = tagValue;
        // The end label is created once per token and shared by every match through it.
        this.end = new TokenEndNode(this);
    }


    @Override
    public MatchState match(SearchState state, SearchBuckets matched) {
        PoolNode newRule = state.rule;
        if(tagValue != null)
            newRule = matched.counter.createNode(state.rule, state.position, "tag_start", tagValue);
        // The end node carries the current node's child minimums, so the estimates for what
        // follows survive the detour through the inner pattern.
        CostChain afterEnd = state.weight.prepend(new MatchNode(end, state.node.children, state.node.minChildWords, state.node.minChildChars));
        matched.add(newRule, state.position, node, afterEnd, state.bucket, state.context);

        return null;
    }

    @Override
    public String toString() {
        return "Token(" + tagName + ")";
    }

    @Override
    public Object getKey() {
        return toString();
    }

    @Override
    public int maxLength() {
        return 0;
    }

    public List<MatchNode> getChildList() {
        return Collections.singletonList(node);
    }

    @Override
    public int charLength() {
        return node.minChars;
    }

    @Override
    public int wordCount() {
        return node.minWords;
    }

    @Override
    public void registerKeys(HashMap<NodeKey, MatchNode> processed) {
        node = NodeMerger.minimize(node, processed);
    }
}
