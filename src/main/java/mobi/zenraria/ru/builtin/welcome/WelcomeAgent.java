/*
 * Answers three welcome commands with a greeting text and sends it as the response payload. The
 * text comes in an internet variant and a no-internet variant, chosen from the current
 * connectivity. The first-welcome command uses a fixed string, and the other two pick a random
 * entry from a string array.
 */
package mobi.zenraria.ru.builtin.welcome;

import android.net.ConnectivityManager;

import java.util.Random;

import mobi.dorvaza.base.AgentService;
import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.zenraria.game.android.ru.R;

public class WelcomeAgent extends AgentService {

	@Override
	protected void onCommand(Request request) {
		final Response response = request.createResponse();
    final String payload;
		final ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Only the presence of an active network is checked, not whether it is actually connected.
		final boolean hasInternet = cm.getActiveNetworkInfo() != null;
    final Random random = new Random();

		switch (request.getCommandId()) {
		case R.id.cmd_welcome_first:
			payload = getString(hasInternet ? R.string.acquaintance_internet : R.string.acquaintance_no_internet);
			break;
    case R.id.cmd_welcome_welcome:
      final String[] welcomes = getResources().getStringArray(hasInternet ? R.array.welcome_internet : R.array.welcome_no_internet);
      // The chosen array must not be empty, because nextInt(0) throws.
      payload = welcomes[random.nextInt(welcomes.length)];
    	break;
    case R.id.cmd_welcome_tutorial:
      final String[] tutorials = getResources().getStringArray(hasInternet ? R.array.tutorial_internet : R.array.tutorial_no_internet);
      payload = tutorials[random.nextInt(tutorials.length)];
    	break;
    // Unknown command ids still get a response, with an empty payload.
    default:
      payload = "";
		}
		response.setPayload(payload);
		request.sendResponse(response);
	}
}
