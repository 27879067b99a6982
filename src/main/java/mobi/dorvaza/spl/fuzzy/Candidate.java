/*
 * Pairs an Entry with the Match chosen for each leading input word, in input order; the counting
 * methods feed the sorting and filtering in FuzzySearch.
 */
package mobi.dorvaza.spl.fuzzy;

class Candidate {
    public final Entry entry;
    public final Match[] matches;

    public Candidate(Entry entry, Match[] matches) {
        this.entry = entry;
        this.matches = matches;
    }

    @Override
    public String toString() {
        return entry.text;
    }

    /**
     * Sum of the per-word costs, so costs 0, 2 and 1 give 3.
     */
    public int totalCost() {
        int cost = 0;
        for (int i = 0; i < matches.length; i++) {
            cost += matches[i].cost;
        }
        return cost;
    }

    public int synonymCount() {
        int count = 0;
        for (int i = 0; i < matches.length; i++) {
            if (matches[i].synonymMatch) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts matches that have variantMatch set.
     */
    public int fuzzyCount() {
        int count = 0;
        for (int i = 0; i < matches.length; i++) {
            if (matches[i].variantMatch) {
                count++;
            }
        }
        return count;
    }
}
