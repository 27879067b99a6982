/*
 * Exposes a key-value content query as an Iterable of Synonym for fuzzy search, and the query runs
 * lazily: every call to iterator asks the builder to run it again, logs an error when that takes
 * over 50 ms, and wraps each entry into a Synonym, value first and key second.
 */
package mobi.dorvaza.core.pattern;

import java.util.ArrayList;
import java.util.Iterator;

import mobi.dorvaza.core.util.CoreLog;
import mobi.dorvaza.spl.fuzzy.Synonym;
import mobi.dorvaza.spl.keyvalue.KeyValueEntry;

class KeyValueIterable implements Iterable<Synonym> {
    final PatternBuilder builder;
    final PatternSpec spec;
    final String uri;

    KeyValueIterable(PatternBuilder builder, PatternSpec spec, String uri) {
        this.builder = builder;
        this.spec = spec;
        this.uri = uri;
    }

    @Override
    public Iterator<Synonym> iterator() {
        final long t0 = System.currentTimeMillis();
        final ArrayList<KeyValueEntry> entries = builder.queryKeyValues(spec, uri);
        final long t1 = System.currentTimeMillis();
        if (t1 - t0 > 50) {
            CoreLog.error("key value pattern of length " + entries.size() + " in " + (t1 - t0));
        }
        final ArrayList<Synonym> synonyms = new ArrayList<Synonym>(entries.size());
        for (KeyValueEntry entry : entries) {
            synonyms.add(new Synonym(entry.value, entry.key));
        }
        return synonyms.iterator();
    }
}
