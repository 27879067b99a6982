/*
 * Runs a best-first search of a grammar over one markup. The constructor builds the grammar, seeds
 * a state for each root child at word 0 and bucket 0, and notes whether any word starts with
 * punctuation. Each findMatch call pops states from the lowest bucket and lets the state's node
 * label match against the buckets until one yields a MatchState; later calls resume from the
 * states that are left.
 */
package mobi.dorvaza.spl.matcher.impl;

import mobi.dorvaza.spl.matcher.pool.CostChain;
import mobi.dorvaza.spl.matcher.strategy.MatchState;
import mobi.dorvaza.spl.matcher.strategy.MatchSupplier;

import java.util.PriorityQueue;

public class MatchIterator implements MatchSupplier {
    /**
     * Counters shared by all instances; steps counts every popped state.
     */
    public static int created = 0;
    public static int steps = 0;

    private final static CostComparator COST_ORDER = new CostComparator();
    private final PriorityQueue<MatchState> agenda = new PriorityQueue<>(10, COST_ORDER);
    private final Markup markup;
    private final SearchBuckets buckets;
    private boolean skipPunctuation;

    public MatchIterator(Grammar grammar, Markup markup) {
        this.markup = markup;
        grammar.build();
        buckets = new SearchBuckets(markup, null, grammar.root);
        for (MatchNode start : grammar.root.children) {
            buckets.add(null, 0, start, CostChain.EMPTY, 0, null);
        }

        skipPunctuation = false;
        if (grammar.ignorePunctuation) {
            for (int i = 0; i < markup.words.length; i++) {
                if (",.!?;:\"()".indexOf(markup.words[i].charAt(0)) != -1) {
                    skipPunctuation = true;
                }
            }
        }
    }

    public MatchState findMatch() {
        MatchState match = null;
        while (!buckets.isEmpty() && match == null) {
            steps++;
            SearchState s = buckets.pop();
            // At a one-character punctuation word, a copy of the state is also queued one word
            // later and one bucket later so patterns can step over the punctuation; the original
            // still gets its own match attempt.
            if (skipPunctuation && s.position < buckets.wordCount() && buckets.words()[s.position].length() == 1 && ",.!?;:\"()".indexOf(buckets.words()[s.position].charAt(0)) != -1) {
                buckets.add(s.rule, s.position + 1, s.node, s.weight, s.bucket + 1, s.context);
            }
            match = s.node.label.match(s, buckets);
            if (match == null) {
                // Failed states go back to the pool; the state that produced a match is not
                // recycled.
                buckets.recycle(s);
            }
        }
        return match;
    }

    @Override
    public MatchState getState() {
        return findMatch();
    }
}
