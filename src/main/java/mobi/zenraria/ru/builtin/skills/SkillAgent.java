/*
 * Answers the my-skills command with a fixed phrase and then broadcasts an intent to open the
 * shortcuts screen. Any other command id gets no response at all.
 */
package mobi.zenraria.ru.builtin.skills;

import android.content.Intent;

import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.builtin.ConfigAwareAgent;
import mobi.zenraria.game.android.ru.R;

public class SkillAgent extends ConfigAwareAgent {
	@Override
	protected void onCommand(Request request) {
		final Response response = request.createResponse();
		switch (request.getCommandId()) {
		case R.id.cmd_my_skills:
			response.setPayload(getString(R.string.phrase_skills_lists));
			request.sendResponse(response);
			sendBroadcast(new Intent("mobi.zenraria.ru.ui.ACTION_OPEN_SHORTCUTS"));
			break;
		}
	}
}
