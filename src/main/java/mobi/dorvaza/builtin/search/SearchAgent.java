/*
 * Handles three search commands, each of which builds a target from the "Query" token and launches
 * an activity for it. Category search maps an optional "Category" number to an action string and
 * lets SearchBubbles turn it into an intent. Engine search uses the first engine with a link and
 * falls back to category search when none has one. Price search goes straight to the market search
 * URI.
 */
package mobi.dorvaza.builtin.search;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import mobi.dorvaza.util.UriFactory;
import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.builtin.ConfigAwareAgent;
import mobi.zenraria.game.android.ru.R;

public class SearchAgent extends ConfigAwareAgent {
    @Override
    protected void onCommand(Request request) {
        // Command ids other than these three are ignored and set no result.
        switch (request.getCommandId()) {
        case R.id.cmd_search:
            searchByCategory(request);
            break;
        case R.id.cmd_search_price:
            searchPrices(request);
            break;
        case R.id.cmd_search_via:
            searchVia(request);
            break;
        }
    }

    private void searchVia(Request request) {
        Token tokens = request.getTokens();
        Token queryToken = tokens.find("Query");
        Token searchEngine = tokens.find("SearchEngine");
        ArrayList<SearchEngine> engines = new SearchEngineParser().parseTokenList(searchEngine);
        String query = queryToken.getSource();
        SearchEngine engine = null;

        // The parser stores a missing link as an empty string, so engines without a link are
        // skipped here.
        for (SearchEngine e : engines) {
            if (e.searchLink != null && e.searchLink.length() > 0) {
                engine = e;
                break;
            }
        }

        // With no usable engine, the same request is served as a plain category search.
        if (engine == null) {
            searchByCategory(request);
        } else {
            request.setResult(getString(R.string.bubble_launcher_site) + " " + engine.id);
            try {
                String template = engine.searchLink;
                // Every "%s" in the template is replaced by the UTF-8 form-encoded query, so "red
                // car" becomes "red+car".
                String searchLink = template.replace("%s", URLEncoder.encode(query, "UTF-8"));
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(searchLink)).
                        setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    private void searchByCategory(Request request) {
        Response response = request.getResponse();
        Token tokens = request.getTokens();
        Token queryToken = tokens.find("Query");
        Token categoryToken = tokens.find("Category");
        String action;
        Uri uri;

        // A query missing from the tokens is read from the request extras instead; a query token
        // that is present is copied into the response under "Query" at index 0.
        if (queryToken == null) {
            Bundle extras = request.getExtras();
            queryToken = extras.getParcelable("Query");
        } else {
            response.putParcelable2(0, "Query", queryToken);
        }

        uri = UriFactory.toUri(queryToken.getSource());
        // A missing Category token counts as 0 and falls to web search; for example, a value of 2
        // selects the picture action and its payload text.
        switch (categoryToken == null ? 0 : categoryToken.getIntValue()) {
        case 1:
            action = "mobi.dorvaza.intent.action.SEARCH_WIKI";
            response.setPayload(getString(R.string.search_action_wiki));
            break;
        case 2:
            action = "mobi.dorvaza.intent.action.SEARCH_PICTURES";
            response.setPayload(getString(R.string.search_action_pictures));
            break;
        case 3:
            action = "mobi.dorvaza.intent.action.SEARCH_VIDEO";
            response.setPayload(getString(R.string.search_action_video));
            break;
        case 4:
            action = "mobi.dorvaza.intent.action.SEARCH_APP";
            response.setPayload(getString(R.string.search_action_app));
            break;
        default:
            action = "mobi.dorvaza.intent.action.WEB_SEARCH";
            response.setPayload(getString(R.string.search_action_web));
            break;
        }

        startActivity(SearchBubbles.buildSearchIntent(action, uri));
        request.setResponse(response);
    }

    private void searchPrices(Request request) {
        request.setResult(getString(R.string.bubble_search_prices));
        Token tokens = request.getTokens();
        Token queryToken = tokens.find("Query");
        // The raw query goes into the "text" parameter, and Uri.Builder encodes it.
        Uri uri = SearchUrls.marketSearch.buildUpon().appendQueryParameter("text", queryToken.getSource()).build();

        startActivity(new Intent(Intent.ACTION_VIEW, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
