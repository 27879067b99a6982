/*
 * Orders candidates by ascending total cost, then by fewer synonymMatch flags, then by fewer
 * variantMatch flags, and returns 0 when all three agree; FuzzySearch sorts with it so that the
 * best candidate comes first.
 */
package mobi.dorvaza.spl.fuzzy;

import java.util.Comparator;

class CandidateComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return compareCandidates((Candidate) a, (Candidate) b);
    }

    public int compareCandidates(Candidate a, Candidate b) {
        int out;

        out = a.totalCost() - b.totalCost();
        if (out != 0)
            return out;

        out = a.synonymCount() - b.synonymCount();
        if (out != 0)
            return out;

        out = a.fuzzyCount() - b.fuzzyCount();
        if (out != 0)
            return out;

        return 0;
    }
}
