package mobi.dorvaza.spl.fuzzy;

/**
 * Result of comparing one entry word with one input word.
 */
class Match {
    /**
     * Similarity of the compared words.
     */
    public double score;
    /**
     * Index of the matched word in the entry.
     */
    int position;
    /**
     * Distance between the compared words.
     */
    int cost;
    /**
     * Source string length.
     */
    int sourceLength;
    /**
     * Target string length.
     */
    int targetLength;
    /**
     * Set when the words were compared in normalized form.
     */
    boolean fromOriginal;
    /**
     * Matched through a derived word variant.
     */
    boolean synonymMatch;
    /**
     * Matched through a synonym from the dictionary.
     */
    boolean variantMatch;
}
