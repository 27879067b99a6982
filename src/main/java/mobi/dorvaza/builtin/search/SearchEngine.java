/*
 * Holds a search engine's id and name plus its query template link, which may be empty.
 */
package mobi.dorvaza.builtin.search;

import mobi.dorvaza.client.model.RemoteModel;

public class SearchEngine extends RemoteModel {

    public final String searchLink;

    public SearchEngine(String id, String name, String link) {
        super(id, name);
        searchLink = link;
    }
}
