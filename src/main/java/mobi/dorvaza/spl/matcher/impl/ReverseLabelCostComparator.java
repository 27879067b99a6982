/*
 * Uses the same descending maxLength order as LabelCostComparator; minimize sorts its merged child
 * lists with it.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.util.Comparator;

final class ReverseLabelCostComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareLabelCost((MatchNode) o1, (MatchNode) o2);
    }

    public int compareLabelCost(MatchNode o1, MatchNode o2) {
        return o2.label.maxLength() - o1.label.maxLength();
    }
}
