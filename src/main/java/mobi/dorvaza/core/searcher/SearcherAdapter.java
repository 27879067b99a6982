/*
 * Operations that SearcherManager calls on every registered remote searcher.
 */
package mobi.dorvaza.core.searcher;

import mobi.dorvaza.spl.matcher.impl.Markup;

public interface SearcherAdapter {
    void disconnect();
    Markup search(Markup markup);
}
