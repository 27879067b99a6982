/*
 * Replies to every command with the string resource whose id equals the command id, so each
 * command id it receives must also be a valid string resource id.
 */
package mobi.zenraria.ru.builtin.text;

import mobi.dorvaza.base.AgentService;
import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;

public class TextAgent extends AgentService {

	@Override
	protected void onCommand(Request request) {
		final Response response = request.createResponse();
		response.setPayload(getString(request.getCommandId()));
		request.sendResponse(response);
	}
}
