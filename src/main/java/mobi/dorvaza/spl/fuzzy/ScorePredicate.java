/*
 * Accepts candidates whose totalCost equals the given cost; FuzzySearch filters with the lowest
 * cost it found.
 */
package mobi.dorvaza.spl.fuzzy;

import mobi.dorvaza.spl.util.Predicate;

class ScorePredicate implements Predicate {
    final FuzzySearch search;
    final int cost;

    ScorePredicate(final FuzzySearch fuzzySearch, final int cost) {
        this.search = fuzzySearch;
        this.cost = cost;
    }

    @Override
    public boolean test(Object obj) {
        return ((Candidate) obj).totalCost() == cost;
    }
}
