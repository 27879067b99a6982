package mobi.dorvaza.welcome;

import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import mobi.dorvaza.base.AgentService;
import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.builtin.about.AboutAgent;
import mobi.zenraria.game.android.ru.R;

/**
 * Asks the user to rate the app: a text with a button. The button comes back as cmd_approve,
 * which stores "dontBother" in rate_preferences (HomeActivity then stops asking) and opens the
 * app's store page.
 */
public class RateAgent extends AgentService {

  @Override
  protected void onCommand(Request request) {
    switch (request.getCommandId()) {
      case R.id.cmd_rate:
        Response response = request.createResponse();
        RemoteViews rate = new RemoteViews(getPackageName(), R.layout.bubble_rate);
        // The button sends cmd_approve back to this agent through the response's command.
        rate.setOnClickPendingIntent(R.id.btn_rate, response.createCommand(R.id.cmd_approve, 0).toPendingIntent(this));
        response.setPayload(rate);
        request.reply(response);
        break;
      case R.id.cmd_approve:
        // commit writes synchronously, so the flag is stored before the store page opens.
        getSharedPreferences("rate_preferences", MODE_PRIVATE).edit().putBoolean("dontBother", true).commit();
        Uri page = AboutAgent.storeUri.buildUpon().appendQueryParameter("id", getPackageName()).build();
        // NEW_TASK is needed to start an activity from a service context.
        startActivity(new Intent(Intent.ACTION_VIEW, page).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        request.reply((Object) getString(R.string.rate_thanks));
        break;
    }
  }
}
