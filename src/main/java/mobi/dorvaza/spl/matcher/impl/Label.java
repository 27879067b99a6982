/*
 * Base for node labels: match tries a search state and returns a MatchState or null, getKey
 * decides node merging, the length methods feed cost bounds and child order, and getChildren
 * exposes the subgraphs a label holds.
 */
package mobi.dorvaza.spl.matcher.impl;

import mobi.dorvaza.spl.matcher.strategy.MatchState;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

public abstract class Label implements Serializable {
    public static final NullNode EMPTY = new NullNode("");

    public abstract MatchState match(SearchState src, SearchBuckets dst);

    public boolean isEpsilon() {
        return false;
    }

    public abstract Object getKey();

    public abstract int maxLength();

    public abstract int charLength();

    public abstract int wordCount();

    public Collection<MatchNode> getChildren() {
        return Collections.EMPTY_LIST;
    }

    public void registerKeys(HashMap<NodeKey, MatchNode> registry) {
    }
}
