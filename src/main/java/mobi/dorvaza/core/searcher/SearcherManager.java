/*
 * Keeps one searcher adapter per base url, meaning the remote uri without its last path segment,
 * and passes markup through all of them, with each adapter in searchAll receiving the previous
 * one's result. Patterns register their uri while being built and mark matches with
 * toSearcherUri's form of it.
 */
package mobi.dorvaza.core.searcher;

import android.net.ConnectivityManager;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import mobi.dorvaza.core.util.CoreLog;
import mobi.dorvaza.spl.matcher.impl.Markup;

public class SearcherManager {
    private final Map<String, SearcherAdapter> adapters = new HashMap<String, SearcherAdapter>();
    private final ConnectivityManager connectivityManager;

    public SearcherManager(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    public synchronized void registerSearcher(Uri uri) {
        final String url = stripLastSegment(uri).toString();
        if (!adapters.containsKey(url)) {
            final SearcherAdapter adapter = createAdapter(url);
            if (adapter != null) {
                adapters.put(url, adapter);
            } else {
                CoreLog.error("Can't found SearcherAdapter for " + url);
            }
        }
    }

    public Uri toSearcherUri(Uri uri) {
        return new Uri.Builder().scheme("searcher").
                encodedAuthority(uri.getEncodedAuthority()).
                path(uri.getPath()).build();
    }

    private Uri stripLastSegment(Uri uri) {
        final String path = uri.getPath();
        final String cut = path.substring(0, path.lastIndexOf(uri.getLastPathSegment()) - 1);
        return new Uri.Builder().scheme(uri.getScheme()).encodedAuthority(uri.getEncodedAuthority()).
                encodedPath(cut).query(uri.getQuery()).build();
    }

    public void disconnectAll() {
        for (SearcherAdapter adapter : adapters.values()) {
            adapter.disconnect();
        }
    }

    public Markup searchAll(Markup markup) {
        for (SearcherAdapter adapter : adapters.values()) {
            // HashMap iteration order is unspecified, so the order in which adapters run is not
            // fixed.
            markup = adapter.search(markup);
        }
        return markup;
    }

    private SearcherAdapter createAdapter(String url) {
        final SearcherAdapter result;
        final String scheme = Uri.parse(url).getScheme();
        if ("ws".equals(scheme)) {
            result = new WebSocketSearcherAdapter(url, 2000L, 2000L, connectivityManager);
        } else if ("http".equals(scheme) || "https".equals(scheme)) {
            result = new HttpSearcherAdapter(url, 2000L);
        } else {
            result = null;
        }
        return result;
    }

}
