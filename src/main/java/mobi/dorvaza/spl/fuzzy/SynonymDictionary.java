/*
 * Loads groups of related words from the classpath resource synonym_inflected.txt and answers
 * which words share a group with a given word. The sole instance is built at class initialization,
 * and its constructor starts a SynonymLoader thread that runs loadSynonyms to fill index. lookup
 * joins that thread first, so early lookups block until loading ends, and the join makes index
 * visible to the caller.
 */
package mobi.dorvaza.spl.fuzzy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import mobi.dorvaza.spl.text.TextUtil;

public class SynonymDictionary implements Serializable {
    private static SynonymDictionary INSTANCE = new SynonymDictionary();
    /**
     * Key is a lowercase word or its normalized form; value is each distinct group (one resource
     * line) that contains it.
     */
    private HashMap<String, List<List<String>>> index;
    private Thread loader;

    private SynonymDictionary() {
        loader = new Thread(new SynonymLoader(this), "synonyms initializer thread");
        loader.start();
    }

    final void loadSynonyms() throws IOException {
        String resource_name = "/synonym_inflected.txt";
        InputStream resource = TextUtil.class.getResourceAsStream(resource_name);
        BufferedReader reader = new BufferedReader(new InputStreamReader(resource));
        List<List<String>> map = new ArrayList<List<String>>();
        List<String> words;
        String line;
        StringTokenizer tokenizer;
        String token;

        while ((line = reader.readLine()) != null) {
            words = new ArrayList<String>();
            // Each line is one group of lowercase tokens, split on spaces, commas, tabs, line
            // breaks and hyphens: "well-known, famous" gives [well, known, famous].
            tokenizer = new StringTokenizer(line, " ,\n\t\r-", false);
            while (tokenizer.hasMoreTokens()) {
                token = tokenizer.nextToken().toLowerCase();
                words.add(token);
            }
            map.add(words);
        }

        index = new HashMap<String, List<List<String>>>();

        // index words in map
        for (List<String> mapWords : map) {
            for (String word : mapWords) {

                // index word itself
                List<List<String>> maps = index.get(word.toLowerCase());
                if (maps == null) {
                    maps = new ArrayList<List<String>>();
                    index.put(word.toLowerCase(), maps);
                }
                // Groups compare by content, so identical lines are stored once per key.
                if (!maps.contains(mapWords)) {
                    maps.add(mapWords);
                }

                // index normalized word
                word = TextUtil.normalize(word);
                // The normalized form keys the same group; if it equals the word, the contains
                // check stops a second copy.
                maps = index.get(word.toLowerCase());
                if (maps == null) {
                    maps = new ArrayList<List<String>>();
                    index.put(word.toLowerCase(), maps);
                }
                if (!maps.contains(mapWords)) {
                    maps.add(mapWords);
                }
            }
        }
    }

    public static SynonymDictionary getInstance() {
        return INSTANCE;
    }

    /**
     * Finds synonyms of word.
     *
     * @param word the word
     * @return the list of synonyms, <code>null</code> otherwise
     */
    public List<String> lookup(String word) {
        try {
            loader.join();
        } catch (InterruptedException exception) {
            throw new RuntimeException(exception);
        }

        List<List<String>> out = index.get(word.toLowerCase());

        if (out == null)
            return null;

        // A single group is returned as stored. Several groups are concatenated into a new list
        // with duplicates kept, so [big, large] and [big, huge] give [big, large, big, huge].
        if (out.size() == 1)
            return out.get(0);

        ArrayList<String> combined = new ArrayList<String>();

        for (List<String> next : out)
            combined.addAll(next);

        return combined;
    }

}
