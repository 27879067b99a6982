package mobi.dorvaza.spl.keyvalue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import mobi.dorvaza.spl.matcher.impl.SearchBuckets;
import mobi.dorvaza.spl.matcher.impl.SearchState;
import mobi.dorvaza.spl.matcher.pool.Pair;
import mobi.dorvaza.spl.matcher.pool.PoolNode;
import mobi.dorvaza.spl.matcher.strategy.BaseMatchFinder;
import mobi.dorvaza.spl.matcher.strategy.MarkupParser;

/**
 * Matches the phrase of any entry word for word at the current position and maps it to the
 * entry's key, which becomes the value of the enclosing tag. Example: the entry ("иван петров",
 * "42") under $Contact makes "позвони иван петров" give Contact with value 42.
 */
public class KeyValuePattern extends BaseMatchFinder {
    /**
     * Phrases split into words, with their keys, by the first word.
     */
    private final HashMap<String, ArrayList<Pair<String[], String>>> index = new HashMap<>();

    public KeyValuePattern(ArrayList<KeyValueEntry> entries) {
        for (KeyValueEntry entry : entries) {
            // Split and folded as the input is, so the words compare with equals.
            String[] words = MarkupParser.tokenize(entry.value, "ru");
            // A phrase that tokenizes to no words is dropped, since it has no first word to index
            // it by.
            if (words.length > 0) {
                // Phrases with the same first word share one list. Identical phrases with
                // different keys each produce their own match.
                if (!index.containsKey(words[0])) {
                    index.put(words[0], new ArrayList<Pair<String[], String>>());
                }
                index.get(words[0]).add(new Pair<>(words, entry.key));
            }
        }
    }

    @Override
    public Collection<SearchState> match(SearchState state, SearchBuckets buckets) {
        String[] input = buckets.words();
        int position = state.position;
        ArrayList<SearchState> next = new ArrayList<SearchState>();
        // The first-word lookup skips phrases that cannot start at this position.
        if (position < input.length && index.containsKey(input[position])) {
            for (Pair<String[], String> phrase : index.get(input[position])) {
                String[] words = phrase.first;
                int i = 0;
                // Stops at the first mismatch or at the end of input, so a phrase longer than the
                // rest of the input never matches.
                while (i < words.length && position + i < input.length && words[i].equals(input[position + i])) {
                    i++;
                }
                if (i == words.length) {
                    // Start and end carry the same key. Example: a two-word phrase at position 3
                    // spans positions 3 to 5.
                    PoolNode node = buckets.counter.append(state.rule, position, "mapping_start", phrase.second);
                    node = buckets.counter.append(node, position + words.length, "mapping_end", phrase.second);
                    // Advances by the phrase's word count; the last argument is 0, where
                    // MarkMatcher passes its mark's cost.
                    next.addAll(expand(state, node, words.length, 0));
                }
            }
        }
        return next;
    }

    @Override
    public String toString() {
        // Counts distinct first words, not entries.
        return "KeyValue(" + index.size() + ")";
    }
}
