/*
 * Answers sports commands for results, schedules, teams and players, each reached by a command id
 * in onRequestResponse. Handlers read tokens from the request and load models through SportsViews.
 * They reply with a single view plus speech or, when the assistant app gets several hits, with a
 * clickable list whose items carry an id query parameter. Those ids are stored in in-memory maps
 * that the item commands and createAdapter read back later, so a selection works only while its
 * entry is still held. Any load failure becomes the generic service error reply.
 */
package mobi.dorvaza.builtin.sports;

import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.ConfigAwareRemoteListAgent;
import mobi.dorvaza.client.content.RemoteListAdapter;
import mobi.dorvaza.client.content.RemoteListView;
import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.RemoteModel;
import mobi.dorvaza.client.resolvers.DateParser;
import mobi.dorvaza.client.resolvers.RemoteModelParser;
import mobi.dorvaza.format.ApiRequest;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;

public class SportsAgent extends ConfigAwareRemoteListAgent {
    /**
     * Teams keyed either by a selection key (response path segment plus list position) or by team
     * id, which showTeam adds. Entries are never removed.
     */
    private Map<String, Team> teamsById = new HashMap<String, Team>();
    /**
     * Game groups keyed by a selection key or by the id ending a games list URI. Entries are never
     * removed.
     */
    private Map<String, GameGroup> gamesById = new HashMap<String, GameGroup>();
    /**
     * Players keyed by their position in the latest multi-player selection list.
     */
    private SparseArray<Player> playersById = new SparseArray<Player>();

    /**
     * One parser shared by all agent instances; it turns Team tokens into team lists.
     */
    private static TeamParser teamFinder = new TeamParser();

    @Override
    protected void onCommand(Request request) {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null only when there is no active network, so only that
        // case gets the network error bubble.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null) {
            request.respond((Object) getString(R.string.bubble_error_network));
        } else {
            sendResult(request, null, 0);
        }
    }

    @Override
    protected void onRequestResponse(Request request, Response response, int errorResId) {
        // Dispatches on the command id; ids not listed here get no reply from this method.
        switch (request.getCommandId()) {
            case R.id.root:
                // Only URIs whose last path segment is games reach the detail view.
                if ("games".equals(request.getUri().getLastPathSegment())) {
                    showGameDetails(request);
                }
                break;
            case R.id.cmd_sports_results:
                showGames(request, true);
                break;
            case R.id.cmd_sports_schedule:
                showGames(request, false);
                break;
            case R.id.cmd_sports_players:
                showTeams(request);
                break;
            case R.id.cmd_sports_team_item:
                String teamId = request.getUri().getQueryParameter("id");
                // An unknown or expired id (the lists are lost when the agent restarts) gives a
                // service error.
                Team team = teamsById.get(teamId);
                if (team == null) {
                    request.respond((Object) getString(R.string.error_service));
                    break;
                }
                showTeam(request, team);
                break;
            case R.id.cmd_sports_games_item:
                String gameId = request.getUri().getQueryParameter("id");
                // Keys come from the showGames selection lists or from showGameGroup; a miss gives
                // the service error, the same as for teams.
                GameGroup game = gamesById.get(gameId);
                if (game == null) {
                    request.respond((Object) getString(R.string.error_service));
                    break;
                }
                showGameGroup(request, game);
                break;
            case R.id.cmd_sports_player:
                showPlayers(request);
                break;
            case R.id.cmd_sports_player_item:
                String playerId = request.getUri().getQueryParameter("id");
                // Integer.parseInt throws on a missing or non-numeric id, and nothing here catches
                // it. The ids written by showPlayers are the positions 0, 1, 2 and so on.
                Player player = playersById.get(Integer.parseInt(playerId));
                if (player == null) {
                    request.respond((Object) getString(R.string.error_service));
                    break;
                }
                showPlayer(request, player);
                break;
        }
    }

    /**
     * Loads one match from the API path /sport/game/ plus the game query parameter, then replies
     * with its result view and summary. Any fetch or parse exception becomes the service error.
     */
    private void showGameDetails(Request request) {
        String gameId = request.getUri().getQueryParameter("game");
        Uri uri = ApiRequest.buildUri(this, "/sport/game/" + gameId);

        try {
            Match game = Match.fromJson(ApiRequest.fetchJsonObject(uri));

            String speech = SportsViews.matchSummary(this, game);
            RemoteViews view = SportsViews.matchResultView(this, game);

            Response response = request.createResponse();
            response.setPayload(new Utterance(view, speech));
            request.respond(response);
        } catch (Exception e) {
            e.printStackTrace();
            request.respond((Object) getString(R.string.error_service));
        }
    }

    /**
     * Turns the Team, Sport, Tournament and Date tokens into filters and a time window, then loads
     * grouped matches through SportsViews. It replies with an empty-result bubble, a selection
     * list, or one reply per group. The results flag chooses between past results and the
     * schedule, and that changes the window rules below.
     */
    private void showGames(Request request, boolean results) {
        Token tokens = request.getTokens();

        List<Token> teamTokens = tokens.findAll("Team");
        Token sportToken = tokens.find("Sport");
        Token tournamentToken = tokens.find("Tournament");
        Token dateToken = tokens.find("Date");

        Date date = DateParser.getInstance().parse(dateToken);
        Long minDate = null, maxDate = null;

        // Results window: with no date there is no lower bound and the upper bound is now. A range
        // uses both of its calendar ends. Example: a single day starting at T runs from T to T +
        // 86,400,000 ms.
        if (results) {
            if (date == null) {
                minDate = null;
            } else {
                minDate = date.isRange() ? date.getCalendars()[0].getTimeInMillis() : date.getCalendar().getTimeInMillis();
            }
            // a single day ends 24 hours after its start for results
            maxDate = (date == null) ? System.currentTimeMillis() :
                    (date.isRange()) ? date.getCalendars()[1].getTimeInMillis() : minDate + 24L * 60 * 60 * 1000;
        } else {
            // The schedule window starts at the date's toCalendar(true) time, or at now if there
            // is no date. With no date it reaches one calendar year ahead through Calendar.add,
            // not a fixed millisecond count.
            minDate = (date != null) ? date.toCalendar(true).getTimeInMillis() : System.currentTimeMillis();
            if (date == null) {
                Calendar calendar = GregorianCalendar.getInstance();
                calendar.setTimeInMillis(minDate);
                calendar.add(Calendar.YEAR, 1);
                maxDate = calendar.getTimeInMillis();
            } else {
                // A single schedule day spans 24 hours from its start, as does a results day
                // above.
                maxDate = date.isRange() ? date.getCalendars()[1].getTimeInMillis() : minDate + 24L * 60 * 60 * 1000;
            }
        }

        // Only the first two Team tokens are used, one per side. A third token is ignored, and a
        // missing token leaves that side null.
        ArrayList<Team> team1 = teamTokens.isEmpty() ? null : teamFinder.parseTokenList(teamTokens.get(0));
        ArrayList<Team> team2 = teamTokens.size() < 2 ? null : teamFinder.parseTokenList(teamTokens.get(1));

        ArrayList<RemoteModel> tournaments =
                (ArrayList<RemoteModel>) RemoteModelParser.getInstance().parse(tournamentToken);
        try {
            // Any exception thrown by the load, or while building the reply below, is answered
            // with the service error.
            ArrayList<GameGroup> games = SportsViews.loadGames(this,
                    RemoteModel.extractIds(team1),
                    RemoteModel.extractIds(team2),
                    RemoteModel.extractIds(tournaments),
                    (sportToken != null) ? sportToken.getValue() : null, minDate, maxDate, results);

            // Three outcomes follow. Nothing found gives the empty bubble. If the caller is the
            // assistant app and there is not exactly one group, a selection list is built.
            // Otherwise each group gets a direct reply.
            if (games.isEmpty()) {
                request.respond((Object) getString(R.string.bubble_empty_result));
            } else if (request.getCaller().getPackageName().equals(AssistantApplication.getAppPackage()) &&
                    games.size() != 1) {
                StringBuilder speech = new StringBuilder(getString(R.string.sports_message_select_sport)).append(" ");
                Response response = request.createResponse();

                RemoteViews divider = new RemoteViews(getPackageName(), R.layout.divider_bubble_horz);
                RemoteViews multiple = new RemoteViews(getPackageName(), R.layout.bubble_vertical_out);

                // i follows the position in games, so group and j are the same element. The key
                // root + i links a click back to that group through gamesById.
                int i = 0;
                for (GameGroup j : games) {
                    GameGroup group = games.get(i);
                    if (i > 0) {
                        multiple.addView(android.R.id.list, divider);
                        speech.append(",");
                    }
                    RemoteViews view = SportsViews.gameView(this, j);
                    // root is the last path segment of the response URI. Two lists whose responses
                    // share that segment write the same keys and overwrite each other's entries.
                    String root = response.getUri().buildUpon().build().getLastPathSegment();
                    Uri uri = response.getUri().buildUpon().appendQueryParameter("id", root + i).build();
                    // A click sends cmd_sports_games_item with this URI, and onRequestResponse
                    // resolves it through the id parameter.
                    PendingIntent pendingIntent = new PendingRequest(uri, R.id.cmd_sports_games_item, null).toPendingIntent(this);
                    view.setOnClickPendingIntent(R.id.root, pendingIntent);
                    multiple.addView(android.R.id.list, view);

                    gamesById.put(root + i, group);
                    i++;
                }
                response.setPayload(new Utterance(multiple, speech.toString()));
                request.respond(response);

            } else {
                // Other callers, or a result with a single group, get one respond call per group.
                for (GameGroup group : games) {
                    showGameGroup(request, group);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            request.respond((Object) getString(R.string.error_service));
        }
    }

    /**
     * Resolves Team tokens to teams and, if there is a Sport token, keeps only teams whose sport
     * matches it, ignoring case. It then loads full team data by id and replies with a selection
     * list or with each team's roster view.
     */
    private void showTeams(Request request) {
        Token tokens = request.getTokens();

        Token playerToken = tokens.find("Team");
        Token sportToken = tokens.find("Sport");

        ArrayList<Team> teams = teamFinder.parseTokenList(playerToken);

        if (sportToken != null) {
            String sport = sportToken.getValue();
            Iterator<Team> it = teams.iterator();
            while (it.hasNext()) {
                Team team = it.next();
                if (!team.sport.equalsIgnoreCase(sport)) {
                    it.remove();
                }
            }
        }

        // Emptiness is checked after the sport filter and before loading; the loaded list is not
        // checked again.
        if (teams.isEmpty()) {
            request.respond((Object) getString(R.string.bubble_empty_result));
        } else {
            try {
                ArrayList<Team> models = SportsViews.loadTeams(this, RemoteModel.extractIds(teams));
                if (request.getCaller().getPackageName().equals(AssistantApplication.getAppPackage()) &&
                        models.size() != 1 ) {
                    StringBuilder speech = new StringBuilder(getString(R.string.sports_select_team));
                    Response response = request.createResponse();

                    RemoteViews divider = new RemoteViews(getPackageName(), R.layout.divider_bubble_horz);
                    RemoteViews multiple = new RemoteViews(getPackageName(), R.layout.bubble_vertical_out);

                    int i = 0;
                    for (Team team : models) {
                        if (i > 0) {
                            multiple.addView(android.R.id.list, divider);
                            speech.append(",");
                        }
                        RemoteViews view = SportsViews.teamItemView(this, team);
                        // Keys follow the same root-plus-position scheme as the games list and go
                        // into teamsById for cmd_sports_team_item.
                        String root = response.getUri().buildUpon().build().getLastPathSegment();
                        Uri uri = response.getUri().buildUpon().appendQueryParameter("id", root + i).build();
                        PendingIntent pendingIntent = new PendingRequest(uri, R.id.cmd_sports_team_item, null).toPendingIntent(this);
                        view.setOnClickPendingIntent(R.id.root, pendingIntent);
                        // Each team is spoken as its name with the city in parentheses. Entries
                        // are joined by commas, and the first one follows the prompt text with no
                        // separator.
                        speech.append(team.name + " " + "(" + team.city + ")");
                        multiple.addView(android.R.id.list, view);

                        teamsById.put(root + i, team);
                        i++;
                    }
                    response.setPayload(new Utterance(multiple, speech.toString()));
                    request.respond(response);
                } else {
                    for (Team team : models) {
                        showTeam(request, team);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                request.respond((Object) getString(R.string.error_service));
            }
        }
    }

    /**
     * Replies with a list of the team's players under the URI path team plus the team id. The team
     * is stored under its id so that createAdapter can resolve that path.
     */
    private void showTeam(Request request, Team team) {
        Response response = request.createResponse();
        Uri uri = response.getUri().buildUpon().appendPath("team").appendPath(team.id).build();

        teamsById.put(team.id, team);

        RemoteListView list = listView(response.getComponent(), uri, null);
        list.setViews(SportsViews.teamView(this, team));

        StringBuilder speech = new StringBuilder();
        // Each player adds position, name and number through the speech format string, followed by
        // a comma and a space, so the speech ends with that separator. An empty roster gives empty
        // speech.
        for (Player player : team.players) {
            speech.append(getString(R.string.speech_sports_player, player.position, player.name, player.number)).append(", ");
        }
        response.setPayload(new Utterance(list, speech.toString()));
        request.respond(response);
    }

    /**
     * A group of one match is answered with that match's result view. A larger group becomes a
     * list view under games plus an id: the team id if team is set, otherwise the group name. The
     * list is headed by the sport view or the team view.
     */
    private void showGameGroup(Request request, GameGroup game) {
        Response response = request.createResponse();
        String speech;
        if (game.games.size() == 1) {
            Match m = game.games.get(0);
            RemoteViews view = SportsViews.matchResultView(this, m);
            speech = SportsViews.matchSummary(this, m);
            response.setPayload(new Utterance(view, speech));
        } else {
            String id = (game.team == null) ? game.name : game.team.id;

            Uri uri = response.getUri().buildUpon()
                    .appendPath("games")
                    .appendPath(id)
                    .build();

            // Stored under the same id that ends the URI; createAdapter reads it back to list the
            // group's games.
            gamesById.put(id, game);

            RemoteListView view = listView(response.getComponent(), uri, null);
            view.setViews((game.team == null) ? SportsViews.sportItemView(this, game.name) :
                    SportsViews.teamView(this, game.team));

            // Speech summarises only the first match; the others appear only through the list
            // adapter.
            speech = SportsViews.matchSummary(this, game.games.get(0));

            response.setPayload(new Utterance(view, speech));
        }
        request.respond(response);
    }

    /**
     * Replies with the player card and a spoken line of name, number, position and team name. It
     * reads player.team, so the player must have a team.
     */
    private void showPlayer(Request request, Player player) {
        RemoteViews view = SportsViews.playerView(this, player);
        String speech = getString(R.string.speech_sports_player_details, player.name, player.number, player.position, player.team.name);
        request.respond(new Utterance(view, speech));
    }

    /**
     * Player ids come from the Player token when the request has tokens, otherwise from the player
     * query parameter. A missing parameter gives a one-element list holding null.
     */
    private void showPlayers(Request request) {
        Token tokens = request.getTokens();
        List<String> ids;
        if (tokens != null) {
            Token playerToken = tokens.find("Player");
            ArrayList<RemoteModel> players =
                    (ArrayList<RemoteModel>) RemoteModelParser.getInstance().parse(playerToken);
            ids = RemoteModel.extractIds(players);
        } else {
            ids = Collections.singletonList(request.getUri().getQueryParameter("player"));
        }
        try {
            List<Player> models = SportsViews.loadPlayers(this, ids);
            if (request.getCaller().getPackageName().equals(AssistantApplication.getAppPackage()) &&
                    models.size() != 1) {
                StringBuilder speech = new StringBuilder(getString(R.string.sports_select_player));
                Response response = request.createResponse();

                RemoteViews divider = new RemoteViews(getPackageName(), R.layout.divider_bubble_horz);
                RemoteViews multiple = new RemoteViews(getPackageName(), R.layout.bubble_vertical_out);

                // Positions restart at 0 for each list, so ids from an earlier list now resolve to
                // these players.
                playersById.clear();
                int i = 0;
                for (Player model : models) {
                    if (i > 0) {
                        multiple.addView(android.R.id.list, divider);
                        speech.append(",");
                    }
                    RemoteViews view = SportsViews.playerItemView(this, model);
                    // Unlike the team and game lists, the id is the bare position with no root
                    // prefix.
                    Uri uri = response.getUri().buildUpon().appendQueryParameter("id", i + "").build();
                    PendingIntent pendingIntent = new PendingRequest(uri, R.id.cmd_sports_player_item, null).toPendingIntent(this);
                    view.setOnClickPendingIntent(R.id.root, pendingIntent);
                    // Reads model.team.name, so every loaded player needs a team.
                    speech.append(model.name + " " + "(" + model.team.name + ")");
                    multiple.addView(android.R.id.list, view);

                    playersById.put(i, model);
                    i++;
                }
                response.setPayload(new Utterance(multiple, speech.toString()));
                request.respond(response);
            } else {
                for (Player model : models) {
                    showPlayer(request, model);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            request.respond((Object) getString(R.string.error_service));
        }
    }

    /**
     * Builds the adapter for a list URI whose last two path segments are a type and an id. team
     * gives the roster and games gives the group's matches. Any other type throws
     * UnsupportedOperationException. The entry must already be in the matching map; if it is not,
     * reading players or games throws NullPointerException. A URI with fewer than two segments
     * fails on the index.
     */
    @Override
    protected RemoteListAdapter createAdapter(Uri uri, Bundle data) {
        List<String> pathSegments = uri.getPathSegments();
        String type = pathSegments.get(pathSegments.size() - 2);
        String id = uri.getLastPathSegment();

        RemoteListAdapter adapter;
        if ("team".equals(type)) {
            Team team = teamsById.get(id);
            adapter = new PlayersListAdapter(this, uri, team.players);
        } else if ("games".equals(type)) {
            GameGroup group = gamesById.get(id);
            adapter = new ResultsListAdapter(this, uri, group.games);
        } else {
            throw new UnsupportedOperationException();
        }
        return adapter;
    }
}
