/*
 * Holds one found match for buildTagTree, which starts at node, climbs through walker's parents
 * and reads word offsets from markup. matchMarkup subtracts offset from the markup length, and
 * every field is final.
 */
package mobi.dorvaza.spl.matcher.strategy;

import mobi.dorvaza.spl.matcher.impl.Markup;
import mobi.dorvaza.spl.matcher.pool.NodePool;
import mobi.dorvaza.spl.matcher.pool.PoolNode;

public class MatchState {
    final public Markup markup;
    final public PoolNode node;
    final public NodePool walker;
    final public Object value;
    final public int offset;

    public MatchState(Object value,
                      Markup markup,
                      PoolNode node,
                      NodePool walker,
                      int offset) {
        this.value = value;
        this.markup = markup;
        this.node = node;
        this.walker = walker;
        this.offset = offset;
    }
}
