/*
 * Turns a search action and a query URI into an intent for one of the fixed endpoints in
 * SearchUrls, or into a system web-search intent. It also builds a search bubble whose buttons
 * each carry one of these intents. SearchAgent calls buildSearchIntent with the action it chose
 * from a category, and buildSearchBubble calls it once per button with the same URI.
 */
package mobi.dorvaza.builtin.search;

import android.app.PendingIntent;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import mobi.dorvaza.util.UriFactory;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.client.content.Bubble;
import mobi.zenraria.game.android.ru.R;

public class SearchBubbles {


    private static Uri searchVideoUri(String query) {
        return SearchUrls.youtubeSearch.buildUpon().appendQueryParameter("search_query", query).build();
    }

    private static Uri searchWikiUri(String query) {
        // The query is appended as one encoded path segment under the article base.
        return Uri.withAppendedPath(SearchUrls.wikiUrl, query);
    }

    private static Uri searchPicturesUri(String query) {
        return SearchUrls.pictureSearch.buildUpon().appendQueryParameter("q", query).build();
    }

    private static Uri searchAppUri(String query) {
        return SearchUrls.playStoreSearch.buildUpon().appendQueryParameter("q", query).build();
    }

    /**
     * Pairs the search bubble with the fixed bubble_search text.
     */
    public static Utterance searchUtterance(Context context, String query) {
        Bubble bubble = buildSearchBubble(context, query);
        String text = context.getString(R.string.bubble_search);

        return new Utterance(bubble, text);
    }

    /**
     * Returns null for any action other than the five listed. The query is first recovered from
     * the URI with UriFactory.toText and then placed into the target URI or extra.
     */
    public static Intent buildSearchIntent(String action, Uri uri) {
        Intent intent = null;
        String query = UriFactory.toText(uri);

        if (action.equals("mobi.dorvaza.intent.action.SEARCH_VIDEO")) {
            intent = new Intent(Intent.ACTION_VIEW, searchVideoUri(query));
        } else if (action.equals("mobi.dorvaza.intent.action.SEARCH_WIKI")) {
            intent = new Intent(Intent.ACTION_VIEW, searchWikiUri(query));
        } else if (action.equals("mobi.dorvaza.intent.action.WEB_SEARCH")) {
            // Web search carries the query in the SearchManager.QUERY extra instead of a URI, so
            // the system picks the handling app.
            intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.putExtra(SearchManager.QUERY, query);
        } else if (action.equals("mobi.dorvaza.intent.action.SEARCH_PICTURES")) {
            intent = new Intent(Intent.ACTION_VIEW, searchPicturesUri(query));
        } else if (action.equals("mobi.dorvaza.intent.action.SEARCH_APP")) {
            intent = new Intent(Intent.ACTION_VIEW, searchAppUri(query));
        }

        if (intent != null) {
            // NEW_TASK lets the intent be started from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Bubble buildSearchBubble(Context context, String query) {
        Uri uri = UriFactory.toUri(query);
        Bubble bubble = new Bubble(R.layout.bubble_search);
        // The bubble's own click target is an empty intent; only the buttons set below lead to
        // searches.
        PendingIntent dummyIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);

        bubble.setPendingIntent(dummyIntent);
        // Only four buttons are wired up, so the app-store action is not offered in the bubble.
        bubble.setViewIntent(R.id.bubble_btn_search_video, buildSearchIntent("mobi.dorvaza.intent.action.SEARCH_VIDEO", uri));
        bubble.setViewIntent(R.id.bubble_btn_search_wiki, buildSearchIntent("mobi.dorvaza.intent.action.SEARCH_WIKI", uri));
        bubble.setViewIntent(R.id.bubble_btn_web_search, buildSearchIntent("mobi.dorvaza.intent.action.WEB_SEARCH", uri));
        bubble.setViewIntent(R.id.bubble_btn_search_pictures, buildSearchIntent("mobi.dorvaza.intent.action.SEARCH_PICTURES", uri));

        return bubble;
    }
}
