package mobi.zenraria.ru.content;

import android.net.Uri;

import mobi.dorvaza.base.content.UriCursorProvider;
import mobi.zenraria.ru.controller.AppConfig;

/**
 * Turns the module patterns' content://&lt;package&gt;.searchers/&lt;Type&gt; into the URL of the remote
 * searcher marking entities of that type: the config XML's patternUrl followed by the type.
 */
public class SearcherUriProvider extends UriCursorProvider {

    @Override
    public Uri resolveUri(Uri uriFromQuery) {
        return Uri.parse(AppConfig.getInstance().getPatternUrl() + "/" + uriFromQuery.getLastPathSegment());
    }
}
