package mobi.dorvaza.builtin.navigation;

import android.content.Intent;
import android.net.Uri;

import mobi.dorvaza.base.Request;
import mobi.dorvaza.builtin.ConfigAwareAgent;
import mobi.zenraria.game.android.ru.R;

/**
 * Навигация: opens the maps app at the address and point that
 * {@link AddressResolver#buildNavigationRequest} puts on a place card's route button, and answers
 * with the address.
 */
public class NavigationAgent extends ConfigAwareAgent {

    @Override
    protected void onCommand(Request request) {
        // Other commands get no answer from this agent.
        if(request.getCommandId() == R.id.cmd_navigate_to) {
            Uri uri = request.getUri();
            String address = uri.getQueryParameter("address");
            String point = uri.getQueryParameter("lat") + "," + uri.getQueryParameter("lng");
            // With lat 55.7, lng 37.6 and address "Main 1", the URI is
            // geo:55.7,37.6?q=55.7%2C37.6(Main%201).
            Uri geo = Uri.parse("geo:" + point + "?q=" + Uri.encode(point + "(" + address + ")"));
            // NEW_TASK lets the map start from outside an activity.
            startActivity(new Intent(Intent.ACTION_VIEW, geo).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            request.setPayload(address);
        }
    }
}
