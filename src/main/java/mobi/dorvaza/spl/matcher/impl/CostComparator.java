/*
 * Orders MatchState objects by ascending offset, returning the first offset minus the second,
 * after casting both raw arguments.
 */
package mobi.dorvaza.spl.matcher.impl;

import mobi.dorvaza.spl.matcher.strategy.MatchState;

import java.util.Comparator;

class CostComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareCost((MatchState) o1, (MatchState) o2);
    }

    public int compareCost(MatchState o1, MatchState o2) {
        return (o1.offset - o2.offset);
    }

}
