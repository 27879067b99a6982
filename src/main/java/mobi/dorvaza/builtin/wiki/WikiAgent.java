/*
 * Answers two wiki commands, but only when a network is present: one shows a single page by title,
 * the other searches by a spoken query. onCommand checks connectivity and calls the inherited
 * sendResult for either id. onRequestResponse dispatches on the same ids to showWikiPage or
 * searchWiki. Both fetch JSON through ApiRequest, turn it into WikiData and reply with utterances
 * from WikiBubbleFactory. A search with several hits travels inside a list bubble as a parcelable
 * list, and createListAdapter reads it back under the same extra key.
 */
package mobi.dorvaza.builtin.wiki;

import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import java.net.URLEncoder;
import java.util.ArrayList;

import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.content.SpeechAnnotations;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.ConfigAwareAgent;
import mobi.dorvaza.builtin.search.SearchBubbles;
import mobi.dorvaza.client.content.Bubble;
import mobi.dorvaza.client.content.BubbleListAdapter;
import mobi.dorvaza.format.ApiRequest;
import mobi.zenraria.game.android.ru.R;

import org.json.JSONArray;

public class WikiAgent extends ConfigAwareAgent {
	
	@Override
	protected void onCommand(Request request) {
		// проверяем подключение к сети. если подключения нет, показываем сообщение
		boolean connected = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo()!=null;
		// A null active network counts as offline, and the only reply is then the network error
		// string.
		if (!connected) {
			request.respond((Object) getString(R.string.bubble_error_network));
		} else {
			// Ids other than these two get no response here.
			switch (request.getCommandId()) {
				case R.id.itm_wiki:
				case R.id.cmd_search_wiki:
					sendResult(request, null, 0);
					break;
			}
		}
	}
	
	@Override
	protected void onRequestResponse(Request request, Response response, int requestCode) {
		switch (request.getCommandId()) {
			case R.id.itm_wiki:
				showWikiPage(request);
				break;
			case R.id.cmd_search_wiki:
				searchWiki(request);
				break;
		}	
	}
	
	private void showWikiPage(Request request) {
		try {
			// For itm_wiki the content is the title that WikiListAdapter puts in its click
			// request, URL-encoded into the path. Any failure, network or JSON, yields the service
			// error text.
			WikiData data = WikiData.fromJson(ApiRequest.fetchJsonObject(
				ApiRequest.buildUri(this, "/wiki/" + URLEncoder.encode((String) request.getContent(), "UTF-8")))); 
			request.respond(WikiBubbleFactory.buildUtterance(this, data));	
		} catch (Exception e) {
			e.printStackTrace();
			request.respond(getText(R.string.error_service));
		}	
	}	
	
	private void searchWiki(Request request) {
		String text = request.getMatch().getToken("Query").getText();
		Uri apiUri = ApiRequest.buildApiUri(this, "/wiki", "query", text);
		// Built before the try so the catch can still send it.
		Utterance fallback = SearchBubbles.searchUtterance(this, text);
		try {
			// получаем из сервиса массив данных
			JSONArray json = ApiRequest.fetchJsonArray(apiUri); 
			// заполняем массив данных
			ArrayList<WikiData> list = new ArrayList<WikiData>();
			for (int i=0; i<json.length(); i++) {
				// One malformed element makes fromJson throw, and the catch then sends only the
				// fallback search.
				list.add(WikiData.fromJson(json.getJSONObject(i)));
			}
			
			if (list.isEmpty()) {
				// если массив пуст показываем сообщение о поиске
				Response fbResponse = request.createResponse();
				fbResponse.setPayloads(new Object[]{
						SpeechAnnotations.wrapSpeech(getString(R.string.bubble_search)),
						fallback});
				request.respond(fbResponse);
			} else {
				// отправляем подготовленное сообщение о результатах, и запрос поиска
				Response response = request.createResponse(), fallbackResponse = request.createResponse();
				Utterance result;
				// Exactly one hit shows its detail bubble; two or more show a list whose adapter
				// is built later from the extra.
				if (list.size()==1) {
					result = WikiBubbleFactory.buildUtterance(this, list.get(0));
				} else {
					Bubble bubble = new Bubble(R.layout.bubble_wiki_list);
					bubble.createListIntent(android.R.id.list)
							.putParcelableArrayListExtra("WIKI_DATA_LIST", list);
					String summary = WikiBubbleFactory.buildSummaryText(this, list);
					result = new Utterance(bubble, summary);
				}
				response.setPayload(result);
				// отправляем также запрос поиска
				fallbackResponse.setPayload(fallback);
				// Results go first, then the plain search as a second response.
				request.respond(response);
				request.respond(fallbackResponse);
			}
		} catch (Exception e) {
			// при ошибке отправляем запрос поиска
			e.printStackTrace();
			Response response = request.createResponse();
			response.setPayload(fallback);
			request.respond(response);
		}		
    }

	@Override
	protected BubbleListAdapter createListAdapter(Uri listUri,
			Bundle bundleParams) {
		// The key must match the one used in searchWiki.
		ArrayList<WikiData> list = bundleParams.getParcelableArrayList("WIKI_DATA_LIST");
		return new WikiListAdapter(list);
	}
}
