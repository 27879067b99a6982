/*
 * Fixed base URIs for the search targets. Callers add a query parameter through buildUpon or a
 * path segment through withAppendedPath, and both keep any query already in the base.
 */
package mobi.dorvaza.builtin.search;

import android.net.Uri;

public class SearchUrls {
    public static final Uri youtubeSearch = Uri.parse("http://m.youtube.com/results");
    public static final Uri wikiUrl = Uri.parse("http://ru.wikipedia.org/wiki");
    public static final Uri pictureSearch = Uri.parse("https://www.google.ru/search?tbm=isch");
    public static final Uri playStoreSearch = Uri.parse("http://play.google.com/store/search");
    public static final Uri marketSearch = Uri.parse("http://m.market.yandex.ru/search.xml");
}
