/*
 * Orders candidates by how many input words they match; FuzzySearch uses Collections.max with it
 * to find the longest candidate.
 */
package mobi.dorvaza.spl.fuzzy;

import java.util.Comparator;

class WordCountComparator implements Comparator {
    final FuzzySearch search;

    WordCountComparator(final FuzzySearch fuzzySearch) {
        this.search = fuzzySearch;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareWordCount((Candidate) a, (Candidate) b);
    }

    public int compareWordCount(Candidate a, Candidate b) {
        return a.matches.length - b.matches.length;
    }
}
