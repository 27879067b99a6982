/*
 * Accepts candidates whose matches have no synonymMatch flag; it is used when the best candidate
 * is exact.
 */
package mobi.dorvaza.spl.fuzzy;

import mobi.dorvaza.spl.util.Predicate;

class ZeroSynonymPredicate implements Predicate {
    final FuzzySearch search;

    ZeroSynonymPredicate(final FuzzySearch fuzzySearch) {
        this.search = fuzzySearch;
    }

    @Override
    public boolean test(Object obj) {
        return ((Candidate) obj).synonymCount() == 0;
    }
}
