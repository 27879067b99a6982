/*
 * Package-private list holding one compiler scope's nodes, starting with capacity two.
 */
package mobi.dorvaza.spl.matcher.pattern;

import java.util.ArrayList;

final class NodeList extends ArrayList<PatternNode> {
    NodeList() {
        super(2);
    }
}
