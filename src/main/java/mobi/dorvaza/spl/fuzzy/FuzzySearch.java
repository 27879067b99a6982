/*
 * Matches the input words at a search position against phrase entries built from Synonym pairs,
 * allowing for edit distance, derived word variants and dictionary synonyms. match rebuilds the
 * entries and cuts a window of input words. matchRecursive then pairs input words with unused
 * entry words through matchWord and records each partial pairing as a Candidate. The candidates
 * are narrowed to the most words covered and the lowest cost. The winner is appended to the pool
 * as a mapping with per-word fuzzy nodes and up to maxVariants alternative texts, and expand
 * continues the search.
 */
package mobi.dorvaza.spl.fuzzy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import mobi.dorvaza.spl.matcher.impl.SearchBuckets;
import mobi.dorvaza.spl.matcher.impl.SearchState;
import mobi.dorvaza.spl.matcher.pool.PoolNode;
import mobi.dorvaza.spl.matcher.strategy.BaseMatchFinder;
import mobi.dorvaza.spl.matcher.strategy.MarkupParser;
import mobi.dorvaza.spl.text.TextUtil;
import mobi.dorvaza.spl.util.ArrayUtils;
import mobi.dorvaza.spl.util.CollectionUtils;

public class FuzzySearch extends BaseMatchFinder {
    /**
     * isAcceptable needs the score times 100 to be above this, so a score of 0.85 (85) passes and
     * 0.8 (80) fails.
     */
    public final double minScore = 80;
    /**
     * Limit on the number of distinct entry texts emitted as fuzzy_variants for one match.
     */
    public final int maxVariants = 10;
    private static Logger LOG = LoggerFactory.getLogger(FuzzySearch.class);
    private Iterable<Synonym> synonymSource;
    private List<Entry> entries;
    /**
     * Word count of the longest entry key; it bounds the input window and only ever grows, because
     * buildEntries never resets it.
     */
    private int maxWords;
    private SynonymDictionary dictionary;

    public FuzzySearch(Iterable<Synonym> synonymSource) {
        this.dictionary = SynonymDictionary.getInstance();
        this.synonymSource = synonymSource;
    }

    /**
     * Called at the start of every match, so synonymSource is iterated anew each time.
     */
    private void buildEntries() {
        Entry entry;

        entries = new ArrayList<Entry>();

        for (Synonym synonym : synonymSource) {
            entry = new Entry();
            entry.text = synonym.value;
            entry.words = MarkupParser.parse(synonym.key).words;
            entries.add(entry);
            maxWords = Math.max(maxWords, entry.words.length);
        }
    }

    /**
     * Returns null if nothing matches the first word of the window. Otherwise it appends nodes
     * after state.rule and returns expand with the number of words consumed and the winning cost.
     */
    @Override
    public Collection<SearchState> match(SearchState state, SearchBuckets buckets) {
        int position = state.position;
        String[] words;
        PoolNode node;
        HashSet<String> variants;

        buildEntries();

        // The window starts at position, is at most maxWords long and is clipped to the word
        // count: position 3, maxWords 4 and 5 words give an upper bound of min(5, 7) = 5.
        words = ArrayUtils.subArray(buckets.words(), position, Math.min(buckets.wordCount(), maxWords + position));

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("  FuzzySearch %s", Arrays.toString(words)));
        }

        ArrayList<Candidate> candidates = new ArrayList<Candidate>();

        for (Entry e : entries) {
            collectMatches(e, words, candidates);
        }

        if (candidates.isEmpty()) {
            LOG.debug(String.format("    no match"));
            return null;
        }

        Candidate a, b;

        // keep only the longest candidates with the lowest cost
        a = Collections.max(candidates, new WordCountComparator(this));
        // Only candidates as long as the longest one, a, survive, so covering two words beats
        // covering one at any cost.
        CollectionUtils.filter(candidates, new WordCountPredicate(this, a.matches.length));

        // Next, only the lowest summed cost survives: costs 1, 0 and 0 leave the two zero-cost
        // candidates.
        b = Collections.min(candidates, new ScoreComparator(this));
        CollectionUtils.filter(candidates, new ScorePredicate(this, b.totalCost()));

        // All costs are now equal, so the sort ranks by fewer synonymMatch flags, then by fewer
        // variantMatch flags.
        Collections.sort(candidates, new CandidateComparator());

        // If the top candidate is exact (cost 0) and uses no derived word variants, candidates
        // that did use derived variants are dropped from the variant list as well.
        boolean keepSynonyms = (candidates.get(0).totalCost() == 0) && (candidates.get(0).synonymCount() == 0);

        if (keepSynonyms) {
            CollectionUtils.filter(candidates, new ZeroSynonymPredicate(this));
        }

        // generate main synonym

        node = state.rule;

        // add is the number of input words consumed; endPosition, just past them, anchors the
        // variant nodes and the closing node.
        int length = a.matches.length;
        int add = length;
        int endPosition = position + add;

        int score = 0;
        Entry mainSynonym = null;

        // generate fuzzy variants

        variants = new HashSet<String>();

        for (Candidate c : candidates) {
            if (c.matches.length != length)
                continue;

            if (mainSynonym == null) {
                mainSynonym = c.entry;

                if (LOG.isDebugEnabled()) {
                    String from = Arrays.toString(ArrayUtils.subArray(words, 0, c.matches.length));
                    String to = Arrays.toString(c.entry.words);
                    LOG.debug(String.format("   match %s -> %s = %d", from, to, c.totalCost()));
                }

                node = buckets.counter.append(node, position, "mapping_start", mainSynonym.text);

                // Each consumed input word i gets the entry word it was paired with, so entry
                // words come out in input order: input [blue, car] against entry [car, blue] emits
                // blue, then car.
                for (int i = 0; i < length; i++) {
                    // Uses the entry word that each input word actually matched.
                    node = buckets.counter.append(node, position + i, "fuzzy", mainSynonym.words[c.matches[i].position]);
                }

                score = c.totalCost();
            }

            // Repeated texts, such as another pairing of the same entry, add no variant; the main
            // synonym's own text is the first one listed.
            if (!variants.add(c.entry.text))
                continue;

            node = buckets.counter.append(node, endPosition, "tag_start", "fuzzy_variants");

            node = buckets.counter.append(node, endPosition, "mapping_start", c.entry.text);

            node = buckets.counter.append(node, endPosition, "mapping_end", c.entry.text);

            node = buckets.counter.append(node, endPosition, "tag_end", "fuzzy_variants");

            // This is checked after adding, so at most 10 distinct texts are emitted.
            if (variants.size() == maxVariants)
                break;
        }

        if (mainSynonym == null) {
            throw new IllegalStateException();
        }

        // The mapping is closed after the variant tags, so they sit inside the main mapping.
        node = buckets.counter.append(node, endPosition, "mapping_end", mainSynonym.text);

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("   match %d variants", (variants.size())));
        }

        return expand(state, node, add, score);
    }

    private void collectMatches(final Entry entry, final String[] words, final ArrayList<Candidate> candidates) {
        matchRecursive(entry, words, candidates, 0, new int[]{}, new Match[]{});
    }

    /**
     * Tries words[offset] against each entry word not in used, records every accepted extended
     * path as a Candidate, and recurses on the next input word. With input [x, y], entry [p, q]
     * and all pairs accepted, it records [x-p], [x-p, y-q], [x-q] and [x-q, y-p]. A candidate's
     * length is therefore the number of leading input words it covers.
     */
    private void matchRecursive(final Entry entry,
                                final String[] words,
                                final ArrayList<Candidate> candidates,
                                final int offset,
                                final int[] used,
                                final Match[] path) {
        // Stops when the input words or the entry words run out, whichever comes first.
        if (offset == Math.min(words.length, entry.words.length))
            return;

        Match out;
        String word = words[offset];

        for (int i = 0; i < entry.words.length; i++) {
            if (ArrayUtils.contains(used, i))
                continue;

            out = matchWord(entry.words[i], word);

            if (out == null)
                continue;

            out.position = i;

            int[] nu = ArrayUtils.appendInt(used, i);
            Match[] nd = ArrayUtils.append(path, out);

            candidates.add(new Candidate(entry, ArrayUtils.append(path, out)));

            matchRecursive(entry, words, candidates, offset + 1, nu, nd);
        }
    }

    /**
     * Compares entry word a with input word b and returns the best acceptable Match, or null. If
     * both words have multi-byte characters they go to plainCompare; otherwise both are normalized
     * in fuzzyCompare.
     */
    private Match matchWord(final String a, final String b) {
        ArrayList<Match> matches = new ArrayList<Match>();

        if (wordKind(b) != 2 && wordKind(a) != 2) {
            plainCompare(a, b, matches);
        } else {
            fuzzyCompare(a, b, matches);
        }

        return bestMatch(matches);
    }

    /**
     * Keeps the lowest-cost acceptable match. At equal cost, the newcomer replaces the best if it
     * lacks synonymMatch, variantMatch or fromOriginal where the best has it. Returns null when no
     * match is acceptable.
     */
    private Match bestMatch(ArrayList<Match> matches) {
        Match best = null;

        for (Match next : matches) {
            if (!isAcceptable(next))
                continue;

            if (best == null) {
                best = next;
                continue;
            }

            if (next.cost < best.cost)
                best = next;

            if (next.cost == best.cost) {

                if (!next.synonymMatch && best.synonymMatch)
                    best = next;

                if (!next.variantMatch && best.variantMatch)
                    best = next;

                if (!next.fromOriginal && best.fromOriginal)
                    best = next;
            }
        }
        return best;
    }

    private boolean isAcceptable(Match match) {
        return (match.score * 100) > minScore;
    }

    /**
     * Adds up to three matches, all marked fromOriginal: the normalized pair, the pair of
     * normalized word variants (synonymMatch), and the dictionary synonym of a that is nearest to
     * b (variantMatch).
     */
    private void fuzzyCompare(String a, String b, final List<Match> matches) {
        a = TextUtil.normalize(a);
        b = TextUtil.normalize(b);

        Match m;

        m = new Match();
        m.fromOriginal = true;
        m.sourceLength = a.length();
        m.targetLength = b.length();
        m.variantMatch = false;
        m.synonymMatch = false;
        m.cost = TextUtil.distance(a, b);
        m.score = TextUtil.similarity(a, b);

        matches.add(m);

        String variantA = TextUtil.normalizedWordVariant(a);
        String variantB = TextUtil.normalizedWordVariant(b);

        if (!variantA.isEmpty() && !variantB.isEmpty()) {
            m = new Match();
            m.fromOriginal = true;
            m.sourceLength = a.length();
            m.targetLength = b.length();
            m.variantMatch = false;
            m.synonymMatch = true;
            m.cost = TextUtil.distance(variantA, variantB);
            m.score = TextUtil.similarity(variantA, variantB);

            matches.add(m);
        }

        List<String> variants;

        variants = dictionary.lookup(a);

        if (variants != null) {
            int min = Integer.MAX_VALUE;
            int next;
            String ba = "";

            // Keeps the synonym with the smallest distance to b; on ties the earliest in the list
            // wins, since only a strictly smaller distance replaces it.
            for (String v : variants) {
                v = TextUtil.normalize(v);
                next = TextUtil.distance(v, b);

                if (next < min) {
                    min = next;
                    ba = v;
                }
            }

            m = new Match();
            m.fromOriginal = true;
            m.sourceLength = ba.length();
            m.targetLength = b.length();
            m.variantMatch = true;
            m.synonymMatch = false;
            m.cost = TextUtil.distance(ba, b);
            m.score = TextUtil.similarity(ba, b);

            matches.add(m);
        }
    }

    /**
     * Makes the same three comparisons on the raw words, using wordVariant and unnormalized
     * synonyms, with fromOriginal false.
     */
    private void plainCompare(String a, String b, final List<Match> matches) {
        Match m;

        List<String> variants;

        m = new Match();
        m.fromOriginal = false;
        m.sourceLength = a.length();
        m.targetLength = b.length();
        m.variantMatch = false;
        m.synonymMatch = false;
        m.cost = TextUtil.distance(a, b);
        m.score = TextUtil.similarity(a, b);

        matches.add(m);

        String variantA = TextUtil.wordVariant(a);
        String variantB = TextUtil.wordVariant(b);

        if (!variantA.isEmpty() && !variantB.isEmpty()) {
            m = new Match();
            m.fromOriginal = false;
            m.sourceLength = a.length();
            m.targetLength = b.length();
            m.variantMatch = false;
            m.synonymMatch = true;
            m.cost = TextUtil.distance(variantA, variantB);
            m.score = TextUtil.similarity(variantA, variantB);

            matches.add(m);
        }

        variants = dictionary.lookup(a);

        if (variants != null) {
            int min = Integer.MAX_VALUE;
            int next;
            String ba = "";

            for (String v : variants) {
                next = TextUtil.distance(v, b);

                if (next < min) {
                    min = next;
                    ba = v;
                }
            }

            m = new Match();
            m.fromOriginal = false;
            m.sourceLength = ba.length();
            m.targetLength = b.length();
            m.variantMatch = true;
            m.synonymMatch = false;
            m.cost = TextUtil.distance(ba, b);
            m.score = TextUtil.similarity(ba, b);

            matches.add(m);
        }
    }

    /**
     * Returns 1 when encoding the word in the default charset takes more bytes than it has chars,
     * and 2 otherwise; an empty word gives 2.
     */
    private int wordKind(String word) {
        if (word.length() < word.getBytes().length)
            return 1; // contains multi-byte characters

        return 2; // single-byte characters only
    }

}
