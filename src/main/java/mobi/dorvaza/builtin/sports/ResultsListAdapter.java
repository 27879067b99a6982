/*
 * Supplies one list row per match for a remote list bubble. Each row shows both teams with their
 * cities, the two scores and the day and month of the schedule. A click builds a games URI for
 * that match and sends it to SportsAgent with R.id.root as the command id.
 */
package mobi.dorvaza.builtin.sports;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.ArrayList;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.client.content.RemoteListAgent.BaseRemoteListAdapter;
import mobi.dorvaza.format.DateFormats;
import mobi.zenraria.game.android.ru.R;

class ResultsListAdapter extends BaseRemoteListAdapter {
    private Context context;
    private Uri baseUri;
    private ArrayList<Match> games;

    public ResultsListAdapter(Context context, Uri baseUri, ArrayList<Match> games) {
        super(context, R.layout.bubble_sports_game_item);
        this.context = context;
        this.baseUri = baseUri;
        this.games = games;
    }


    @Override
    public int getItemCount() {
        return games.size();
    }

    @Override
    public PendingIntent getClickIntent(int position) {
        Match game = games.get(position);
        // "games" is appended to the base path, and the match id goes into the "game" parameter.
        Uri uri = baseUri.buildUpon().appendPath("games").appendQueryParameter("game", game.id).build();

        return new PendingRequest(uri, SportsAgent.class, R.id.root, null).toPendingIntent(context);
    }

    @Override
    protected void fillHeaderView(RemoteViews headerView, int position) {
        Match game = games.get(position);
        // A match without a result shows "-" for both scores; otherwise each score is turned into
        // text by concatenating it with an empty string.
        if (game.result == null) {
            headerView.setTextViewText(R.id.team1Result, "-");
            headerView.setTextViewText(R.id.team2Result, "-");
        } else {
            headerView.setTextViewText(R.id.team1Result, game.result.hostScore + "");
            headerView.setTextViewText(R.id.team2Result, game.result.guestScore + "");
        }
        // Only the day and month are shown, formatted from the schedule calendar's time.
        headerView.setTextViewText(R.id.date, DateFormats.dayMonthFormat.format(game.schedule.getCalendar().getTime()));
        headerView.setTextViewText(R.id.team1, game.host.name);
        headerView.setTextViewText(R.id.team2, game.guest.name);
        // A null city is shown as an empty string instead of being passed through.
        headerView.setTextViewText(R.id.team1City, game.host.city != null ? game.host.city : "");
        headerView.setTextViewText(R.id.team2City, game.guest.city != null ? game.guest.city : "");
    }

}
