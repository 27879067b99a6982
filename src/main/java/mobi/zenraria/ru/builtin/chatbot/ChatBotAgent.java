/*
 * Forwards the user's query to a chatbot and replies with its answer, without the search fallback
 * used for unmatched queries. onCommand checks connectivity and then calls performRequest;
 * onRequestResponse builds the reply from the chatbot result. After a reply, applyMood adds the
 * mood change to the shared RolloutGate value and broadcasts an update.
 */
package mobi.zenraria.ru.builtin.chatbot;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.util.Random;

import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.ConfigAwareAgent;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.util.ChatbotClient;
import mobi.zenraria.ru.util.ChatbotResponse;
import mobi.zenraria.ru.util.TraceLog;

public class ChatBotAgent extends ConfigAwareAgent {
		
	@Override
	protected void onCommand(Request request) {
		
		TraceLog.debug(4194304, "ChatBotAgent");
		
		// With no active network, the network error string is sent and no request starts.
		ConnectivityManager conman = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conman.getActiveNetworkInfo();
		if (netInfo == null) {
			request.reply((Object) getString(R.string.bubble_error_network));
			return;
		}

		performRequest(request, null, 0);
		
		
		
	}	

	@Override
	protected void onRequestResponse(Request request, Response response, int requestType) {
		String query = request.getToken().getText();
		
		TraceLog.debug(4194304, "query " + query);
		
		// A null result or a null output falls to the else branch, which sends a random error
		// phrase.
		ChatbotResponse cbr = ChatbotClient.ask(query);
		
		if (cbr != null && cbr.output != null) {
			
			Response reply = request.createResponse();
			
			TraceLog.debug(4194304, "response " + cbr.output);
			
			// Speech falls back to cbr.output when textForTts is null or empty.
			String sorry = TextUtils.isEmpty(cbr.textForTts) ? cbr.output : cbr.textForTts;
			// The first argument is the shown text, which is always the chatbot output; the second
			// is what gets spoken.
			Utterance sorryUtterance = new Utterance(cbr.output, sorry);

			reply.add(sorryUtterance);
			request.reply(reply);
			
			applyMood(cbr);
			
			
		} else { 
			String[] humanReadable = getResources().getStringArray(R.array.error_human_readable);
			String errorMsg = humanReadable[new Random(System.currentTimeMillis()).nextInt(humanReadable.length)];
			
			Response sorryU = request.createResponse();
			sorryU.add(errorMsg);
			request.reply(sorryU);
		}
	}


	/**
	 * Example: a gate value of 5 with moodChange 2 becomes 7. The broadcast goes out when either
	 * the mood or the experience change is nonzero.
	 */
	protected void applyMood(ChatbotResponse cbr) {
		if (cbr.moodChange != 0) {
			RolloutGate.getInstance().setValue(
					RolloutGate.getInstance().getValue() + cbr.moodChange);
		}

		if (cbr.expChange != 0 || cbr.moodChange != 0) {
			Intent intent = new Intent("mobi.zenraria.ru.ACTION_MOOD_UPDATE");
			sendBroadcast(intent);
		}
	}
}
