/*
 * Accepts candidates with exactly wordCount matches, which lets FuzzySearch keep only those as
 * long as the longest.
 */
package mobi.dorvaza.spl.fuzzy;

import mobi.dorvaza.spl.util.Predicate;

class WordCountPredicate implements Predicate {
    final FuzzySearch search;
    final int wordCount;

    WordCountPredicate(final FuzzySearch fuzzySearch, final int wordCount) {
        this.search = fuzzySearch;
        this.wordCount = wordCount;
    }

    @Override
    public boolean test(Object obj) {
        return ((Candidate) obj).matches.length == wordCount;
    }
}
