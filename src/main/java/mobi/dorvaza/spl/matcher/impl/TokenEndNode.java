/*
 * Closing half of a TokenNode, reached through the cost chain after the token's inner pattern has
 * matched. If the token has a tag value, match records a "tag_end" marker through the counter. It
 * then continues each child at the same position.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.util.ArrayList;

import mobi.dorvaza.spl.matcher.strategy.MatchState;
import mobi.dorvaza.spl.matcher.pool.PoolNode;

public class TokenEndNode extends Label {
    public TokenNode token;

    public TokenEndNode(TokenNode token) {
        this.token = token;
    }

    @Override
    public MatchState match(SearchState state, SearchBuckets matched) {
        // With a null tagValue the rule is passed on unchanged, so an untagged token leaves no
        // markers.
        PoolNode newRule = state.rule;
        if(token.tagValue != null)
            newRule = matched.counter.createNode(newRule, state.position, "tag_end", token.tagValue);
        ArrayList<MatchNode> children = state.node.children;
        int len = children.size();
        for (int c = 0; c < len; c++) {
            matched.add(newRule, state.position, children.get(c), state.weight, state.bucket, state.context);
        }
        return null;
    }

    @Override
    public String toString() {
        return "TokenEnd(" + token.tagName + ")";
    }

    @Override
    public Object getKey() {
        return toString();
    }

    @Override
    public int maxLength() {
        return 0;
    }

    @Override
    public int charLength() {
        return 0;
    }

    @Override
    public int wordCount() {
        return 0;
    }

}
