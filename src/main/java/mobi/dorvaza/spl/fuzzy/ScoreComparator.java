/*
 * Orders candidates by ascending totalCost; FuzzySearch uses Collections.min with it to find the
 * cheapest candidate.
 */
package mobi.dorvaza.spl.fuzzy;

import java.util.Comparator;

class ScoreComparator implements Comparator {
    final FuzzySearch search;

    ScoreComparator(final FuzzySearch fuzzySearch) {
        this.search = fuzzySearch;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareScore((Candidate) a, (Candidate) b);
    }

    public int compareScore(Candidate a, Candidate b) {
        return a.totalCost() - b.totalCost();
    }
}
