/*
 * Handles app feature commands: it opens the wallet, shop, gifts or dance screen, exits the app,
 * or toggles speech output. onCommand picks a handler by command id. Each handler builds a
 * response with a line of text and may start an activity through IntentFactory. Exit phrases are
 * loaded in onCreate, so exitApp depends on onCreate having run.
 */
package mobi.zenraria.ru.builtin.feature;

import android.content.Intent;

import java.util.Random;

import mobi.dorvaza.base.AgentService;
import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Token;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.ui.IntentFactory;
import mobi.zenraria.ru.util.Prefs;

public class FeatureAgent extends AgentService {
	
	private String[] exitPhrases;
	/**
	 * Shared by every exitApp call to choose a phrase.
	 */
	private Random random = new Random();
	
	@Override
	protected void onCommand(Request request) {
		Response response = null;
		
		switch (request.getCommandId()) {
		case R.id.cmd_feature_wallet:
			response = openFragment(request, "TAG_WALLET_FRAGMENT", getString(R.string.bubble_feature_wallet));
			break;
		case R.id.cmd_feature_shop:
			response = openFragment(request, "TAG_SHOP_FRAGMENT", getString(R.string.bubble_feature_shop));
			break;
		case R.id.cmd_feature_gifts:
			response = openFragment(request, "TAG_GIFTS_FRAGMENT", getString(R.string.bubble_feature_gifts));
			break;
		case R.id.cmd_feature_dance:
			response = performDance(request);
			break;
		case R.id.cmd_feature_exit:
			response = exitApp(request);
			break;
		case R.id.cmd_feature_voice:
			response = handleVoice(request);
			break;
		}
		
		// A command id not listed above leaves response null, so no reply is sent.
		if (response != null) {
			request.reply(response);
		}
	}

	private Response openFragment(Request request, String tag, String say) {
		Response response = request.createResponse();
		response.add(say);
		
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
		// an activity.
		startActivity(IntentFactory
				.createFragmentIntent(tag)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		
		return response;
	}

	private Response performDance(Request request) {
		Response response = request.createResponse();
		response.add(getString(R.string.bubble_feature_dance));
		
		startActivity(IntentFactory
				.createFragmentIntent("TAG_DANCE_FRAGMENT")
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		
		return response;
	}
	
	private Response exitApp(Request request) {
		Response response = request.createResponse();
		// Any string in the bubble_feature_exit array may be chosen, each with equal chance.
		response.add(exitPhrases[random.nextInt(exitPhrases.length)]);
		
		startActivity(IntentFactory
				.createActionIntent("mobi.zenraria.ru.ui.ACTION_EXIT")
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		
		return response;
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// If this array were empty, nextInt(0) in exitApp would throw IllegalArgumentException.
		exitPhrases = getResources().getStringArray(R.array.bubble_feature_exit);
	}
	
	private Response handleVoice(Request request) {
		Response response = request.createResponse();
		
		Token token = request.getToken();
		String text = "";
		
		if (token != null) {
			if (token.findToken("SwitchVoiceOn") != null) {
				// Turning voice on without the purchase opens the shop instead and leaves the
				// speech setting unchanged.
				if (!Prefs.isInApp()) {
					text = getString(R.string.bubble_feature_voice_not_purchased);
					
					startActivity(IntentFactory
							.createFragmentIntent("TAG_SHOP_FRAGMENT")
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));					
				} else if (!Prefs.isSpeechEnabled()) {
					Prefs.setSpeechEnabled(true, true);
					text = getString(R.string.bubble_feature_voice_on);
				} else {
					text = getString(R.string.bubble_feature_voice_already_on);
				}
			} else if (token.findToken("SwitchVoiceOff") != null) {
				// Turning voice off is applied whatever the purchase state or the current setting.
				Prefs.setSpeechEnabled(false, true);
				text = getString(R.string.bubble_feature_voice_off);
			} 
		}
		
		// With a null token, or a token holding neither switch, the reply is an empty string.
		response.add(text);		
		return response;
	}
}
