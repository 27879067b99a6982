/*
 * Supplies one list row per player for a remote list bubble. The header shows the name, "age,
 * position" and the number, and a click sends a player request back to SportsAgent. Rows index
 * straight into the given player list.
 */
package mobi.dorvaza.builtin.sports;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.ArrayList;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.client.content.RemoteListAgent.BaseRemoteListAdapter;
import mobi.zenraria.game.android.ru.R;

public class PlayersListAdapter extends BaseRemoteListAdapter {
    private Context context;
    private Uri baseUri;
    private ArrayList<Player> players;

    public PlayersListAdapter(Context context, Uri baseUri, ArrayList<Player> players) {
        super(context, R.layout.bubble_sports_player_item);
        this.context = context;
        this.baseUri = baseUri;
        this.players = players;
    }

    @Override
    public int getItemCount() {
        return players.size();
    }

    @Override
    public PendingIntent getClickIntent(int position) {
        Player player = players.get(position);
        // The player id goes into the "player" parameter of the base URI and is sent with the
        // cmd_sports_player command.
        Uri uri = baseUri.buildUpon().appendQueryParameter("player", player.id).build();

        return new PendingRequest(uri, SportsAgent.class, R.id.cmd_sports_player, null).toPendingIntent(context);
    }

    @Override
    protected void fillHeaderView(RemoteViews headerView, int position) {
        Player player = players.get(position);

        headerView.setTextViewText(R.id.sports_player, player.name);
        // For example, a player with no birth date and position "forward" shows "--, forward".
        headerView.setTextViewText(R.id.sports_data, player.getAgeText(context) + ", " + player.position);
        headerView.setTextViewText(R.id.sports_number, player.number);
    }
}
