/*
 * Runnable for the dictionary's loader thread: it calls loadSynonyms and rethrows any IOException
 * unchecked, which ends that thread.
 */
package mobi.dorvaza.spl.fuzzy;

import java.io.IOException;

class SynonymLoader implements Runnable {
    final SynonymDictionary dictionary;

    SynonymLoader(final SynonymDictionary synonymDictionary) {
        this.dictionary = synonymDictionary;
    }

    @Override
    public void run() {
        try {
            dictionary.loadSynonyms();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
