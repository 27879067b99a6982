/*
 * Priority agenda of search states for one markup. States sit in buckets indexed by their bucket
 * field; pop takes the most recently added state of the lowest non-empty bucket, and firstBucket
 * equal to the bucket count means the agenda is empty. add drops states that cannot finish within
 * the remaining words and characters, reuses states from a free pool that recycle refills, and
 * counts each state's rule slot in counter until that state is recycled.
 */
package mobi.dorvaza.spl.matcher.impl;

import mobi.dorvaza.spl.matcher.pool.CostChain;
import mobi.dorvaza.spl.matcher.pool.NodePool;
import mobi.dorvaza.spl.matcher.pool.PoolNode;

import java.util.ArrayDeque;
import java.util.Arrays;

public final class SearchBuckets {
    private final int poolSize = 300;
    private final ArrayDeque<SearchState> freeStates = new ArrayDeque<>(poolSize);
    private MatchNode startNode;
    public final Markup markup;
    public final Object userData;
    private SearchState[][] buckets;
    private int[] bucketSizes;
    private int firstBucket;
    public final NodePool counter;

    public SearchBuckets(Markup markup, Object userData, MatchNode startNode) {
        this.markup = markup;
        this.userData = userData;
        this.startNode = startNode;
        for (int i = 0; i < poolSize; i++) {
            freeStates.add(new SearchState());
        }
        // One bucket per character count from zero to the total length, so a state's bucket must
        // lie in that range for it to be stored.
        this.buckets = new SearchState[totalLength() + 1][];
        for (int i = 0; i < buckets.length; i++) {
            buckets[i] = new SearchState[32];
        }
        this.bucketSizes = new int[buckets.length];
        firstBucket = buckets.length;
        counter = new NodePool();
    }

    public void add(PoolNode rule, int position, MatchNode node, CostChain weight, int bucket, StarNode context) {
        int minLeft = node.minWords + weight.cost;
        int symbolsLeft = node.minChars + weight.weight;
        // E.g. with five words, position 3, node.minWords 1 and weight.cost 1, 2 ≤ 2 so the state
        // is kept; the character bound works the same way with minChars, weight.weight and
        // remainingLength.
        if (minLeft <= wordCount() - position && symbolsLeft <= remainingLength(position)) {
            SearchState state;
            if (freeStates.isEmpty()) {
                state = new SearchState();
            } else {
                state = freeStates.remove();
            }
            state.assign(rule, position, node, weight, bucket, context);
            int b = bucketOf(state);
            int size = bucketSizes[b];
            bucketSizes[b]++;
            ensureCapacity(b, size + 1);
            buckets[b][size] = state;
            // Keeps firstBucket at the lowest occupied bucket.
            if (firstBucket > b) {
                firstBucket = b;
            }
            // Each queued state with a rule holds one count on its slot until recycle releases it.
            if (rule != null) {
                counter.retain(rule.slot);
            }
        }
    }

    private final int bucketOf(SearchState state) {
        return state.bucket;
    }

    /**
     * Returns null when the agenda is empty.
     */
    public SearchState pop() {
        SearchState s = null;
        if (firstBucket != buckets.length) {
            int size = --bucketSizes[firstBucket];
            s = buckets[firstBucket][size];
            buckets[firstBucket][size] = null;
            if (size == 0) {
                // Once the bucket empties, firstBucket moves up to the next occupied bucket, or to
                // buckets.length if none is left.
                while (firstBucket < buckets.length && bucketSizes[firstBucket] == 0) {
                    firstBucket++;
                }
            }
            currentBucket = bucketOf(s);
            currentState = s;
        }
        return s;
    }

    /**
     * A state handed out by pop still counts against its rule until it is passed here.
     */
    public void recycle(SearchState s) {
        freeStates.add(s);
        if (s.rule != null) {
            counter.release(s.rule.slot);
        }
    }

    /**
     * Record the bucket and state of the last pop.
     */
    int currentBucket = 0;
    SearchState currentState = null;


    public boolean isEmpty() {
        return firstBucket == buckets.length;
    }

    /**
     * Grows to 1.5 times plus one, or to count if that is larger; e.g. 32 slots become 49.
     */
    private void ensureCapacity(int b, int count) {
        int currentSize = buckets[b].length;
        if (count > currentSize) {
            int prefferedSize = currentSize * 3 / 2 + 1;
            int newSize;
            if (prefferedSize >= count) {
                newSize = prefferedSize;
            } else {
                newSize = count;
            }
            buckets[b] = Arrays.copyOf(buckets[b], newSize);
        }
    }

    public int totalLength() {
        return markup.costsFrom(0);
    }

    /**
     * Characters left from position onward, 0 at or past the last word.
     */
    public int remainingLength(int position) {
        return position >= wordCount() ? 0 : markup.costsFrom(position);
    }

    public int wordCount() {
        return markup.words.length;
    }

    public String[] words() {
        return markup.words;
    }

}
