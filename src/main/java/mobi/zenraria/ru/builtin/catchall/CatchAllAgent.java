/*
 * Answers queries that no other agent handled by asking a chatbot with the query text and, when
 * its answer sets catchAll, running a search that can turn the reply into Wikipedia results.
 * onCommand answers two command ids directly with a phrase or error code read from the request
 * URI; any other id checks connectivity and then calls performRequest, after which
 * onRequestResponse builds the reply. A Wikipedia list is passed to its bubble as a parcelable
 * extra under "WIKI_DATA_LIST", and createListAdapter reads it back under that same key. Chatbot
 * mood and experience changes feed a shared RolloutGate value and an update broadcast.
 */
package mobi.zenraria.ru.builtin.catchall;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.ConfigAwareAgent;
import mobi.dorvaza.builtin.search.SearchBubbles;
import mobi.dorvaza.builtin.wiki.WikiBubbleFactory;
import mobi.dorvaza.builtin.wiki.WikiData;
import mobi.dorvaza.builtin.wiki.WikiListAdapter;
import mobi.dorvaza.format.ApiRequest;
import mobi.dorvaza.format.DeviceInfo;
import mobi.dorvaza.client.content.Bubble;
import mobi.dorvaza.client.content.BubbleListAdapter;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.util.ChatbotClient;
import mobi.zenraria.ru.util.ChatbotResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Consumes queries that cannot be processed by any of the registered agents.
 * Answers them with the chatbot reply and, when the reply asks for it, with the
 * Wikipedia articles found by the search api.
 */
public class CatchAllAgent extends ConfigAwareAgent {
	
	/**
	 * Static, so one id is created per process when the class loads and is shared by every
	 * instance; it is sent as the "id" parameter of each search call.
	 */
	private static final String sessionId = UUID.randomUUID().toString();
	
	@Override
	protected void onCommand(Request request) {
		switch(request.getCommandId()) {
		case R.id.cmd_chatbot_init_fraze:
			// The phrase serves as both the shown and the spoken text.
			Uri data = request.getData();
			String phrase = data.getQueryParameter("phrase");
			
			Utterance utterance = new Utterance(phrase, phrase);
	
			request.reply(utterance);
			break;
		case R.id.cmd_catch_all_error:	
			Uri errorData = request.getData();
			String errCode = errorData.getQueryParameter("error");
			Utterance sorryU = new Utterance(errCode, errCode);
			
			request.reply(sorryU);
			break;
		default:
			// Without an active network the request is never started, and the user gets the
			// network error string at once.
			ConnectivityManager conman = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = conman.getActiveNetworkInfo();
			if (netInfo == null) {
				request.reply((Object) getString(R.string.bubble_error_network));
				return;
			}
	
			// No reply is sent here; the answer is produced in onRequestResponse.
			performRequest(request, null, 0);
		}
	}	

	@Override
	protected void onRequestResponse(Request request, Response response, int requestType) {
		String query = request.getToken().getText();

		// A null result or a null output takes the else branch below, which replies with a random
		// error phrase.
		ChatbotResponse cbr = ChatbotClient.ask(query);
		boolean success = false;
		
		if (cbr != null && cbr.output != null) {
			
			// -1 means no timeout; any other value is broadcast with ACTION_NEED_INIT.
			if (cbr.timeout != -1) {
				sendNeedInit(cbr.timeout);
			}
			
			if (cbr.catchAll) {
				// The version code is added so the search service can tell which client build made
				// the call.
				Uri searchUri = ApiRequest.buildUri(this, "search", "query", query, "id", sessionId, "v", DeviceInfo.getVersionCode(this));
				JSONObject json;
				try {
					json = ApiRequest.getJson(searchUri);

					String status = json.getString("type");

					// meta is read before the type check, so a reply without meta throws
					// JSONException and ends in the chatbot text reply.
					JSONObject meta = json.getJSONObject("meta");
					if (!"wiki".equals(status)) {

					} else {
						JSONArray dataArray = meta.getJSONArray("data");

						ArrayList<WikiData> searchList = new ArrayList<WikiData>(dataArray.length());

						for (int i = 0; i < dataArray.length(); i++) {
							WikiData wiki = WikiData.fromJson(dataArray.getJSONObject(i));
							searchList.add(wiki);
						}

						if (searchList.isEmpty()) {
							
						} else {

							// Set only when at least one Wikipedia entry is found, for example a
							// data array of three objects; an empty array or a type other than
							// "wiki" leaves it false.
							success = true;

							Response reply = request.createResponse();
							Response bubble = replyWithBubble(request, query);

							// One result gets its own utterance; two or more go into a single list
							// bubble whose spoken text is a summary.
							if (searchList.size() == 1) {
								Utterance utterance = WikiBubbleFactory.buildUtterance(this, searchList.get(0));

								reply.add(utterance);
							} else {
								Bubble multiWikiBubble = new Bubble(R.layout.bubble_wiki_list);

								Intent arguments = multiWikiBubble.getViewIntent(android.R.id.list);
								// createListAdapter reads the list back under this key, so both
								// places must use the same string.
								arguments.putParcelableArrayListExtra("WIKI_DATA_LIST", searchList);

								String summary = WikiBubbleFactory.buildSummaryText(this, searchList);

								Utterance utterance = new Utterance(multiWikiBubble, summary);

								reply.add(utterance);
							}

							// The Wikipedia answer is sent first, then the search bubble.
							// Returning here skips the chatbot text and the mood steps below.
							request.reply(reply);
							request.reply(bubble);
							return;
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// Reached when catchAll is false, when the search fails or when it finds nothing; the
			// chatbot output then becomes the reply.
			if (!success) {
				
				Response sorryU = request.createResponse();
				// textForTts is spoken when non-empty; otherwise output. The display text is always
				// cbr.output.
				String sorry = TextUtils.isEmpty(cbr.textForTts) ? cbr.output : cbr.textForTts;
				Utterance sorryUtterance = new Utterance(cbr.output, sorry);

				sorryU.add(sorryUtterance);
				request.reply(sorryU);
			}
			
			if (cbr.moodChange != 0) {
				// The change is added to the current value, so a value of 10 with moodChange -3
				// becomes 7.
				RolloutGate.getInstance().setValue(
						RolloutGate.getInstance().getValue() + cbr.moodChange);
			}

			// Listeners are told when either value changed, even if only experience did and the
			// gate value stayed the same.
			if (cbr.expChange != 0 || cbr.moodChange != 0) {
				Intent intent = new Intent("mobi.zenraria.ru.ACTION_MOOD_UPDATE");
				sendBroadcast(intent);
			}
			
		} else { 
			String[] humanReadable = getResources().getStringArray(R.array.error_human_readable);
			// A new time-seeded Random is made for each call, and it picks one phrase out of the
			// resource array.
			String errorMsg = humanReadable[new Random(System.currentTimeMillis()).nextInt(humanReadable.length)];
			
			Response sorryU = request.createResponse();
			sorryU.add(errorMsg);
			request.reply(sorryU);
		}
	}

	@Override
	protected BubbleListAdapter createListAdapter(Uri data, Bundle args) {
		@SuppressWarnings("unchecked")
		ArrayList<WikiData> searchList = args.getParcelableArrayList("WIKI_DATA_LIST");
		return new WikiListAdapter(searchList);
	}
	
	private Response replyWithBubble(Request request, String query) {
		// Passes doSay false, so the response holds only the bubble, with no spoken text.
		return replyWithSearchBubble(request, query, false);
	}
	
	private Response replyWithSearchBubble(Request request, String query, boolean doSay) {
		Response response = request.createResponse();
		Bubble bubble =  SearchBubbles.buildSearchBubble(this, query);
		
		if (doSay) {
			String say = getString(R.string.bubble_search);
			response.add(say, bubble);
		} else {
			response.add(bubble);
		}
		
		return response;
	}
	
	
	private void sendNeedInit(long timeout) {
		Intent intent = new Intent("mobi.zenraria.ru.ACTION_NEED_INIT");
		intent.putExtra("mobi.zenraria.ru.EXTRA_TIMEOUT", timeout);
		
		sendBroadcast(intent);
	}
}
