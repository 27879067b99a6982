/*
 * Searcher adapter created for http and https uris; it stores its url and timeout, its search
 * returns the given markup as is, and disconnect does nothing.
 */
package mobi.dorvaza.core.searcher;

import mobi.dorvaza.spl.matcher.impl.Markup;

import org.apache.http.impl.client.DefaultHttpClient;

public class HttpSearcherAdapter implements SearcherAdapter {
    private String url;
    private long timeout;

    private DefaultHttpClient httpClient = new DefaultHttpClient();

    public HttpSearcherAdapter(String url, long timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    @Override
    public void disconnect() {

    }

    @Override
    public Markup search(Markup markup) {
        return markup;
    }

}
