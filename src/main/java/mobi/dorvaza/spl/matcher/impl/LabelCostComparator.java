/*
 * Orders MatchNode objects by descending label maxLength, so nodes whose labels can span more sort
 * first.
 */
package mobi.dorvaza.spl.matcher.impl;

import java.util.Comparator;

final class LabelCostComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareLabelCost((MatchNode) o1, (MatchNode) o2);
    }

    public int compareLabelCost(MatchNode o1, MatchNode o2) {
        int n = o2.label.maxLength() - o1.label.maxLength();
        return n;
    }
}
