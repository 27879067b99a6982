/*
 * Fetches sports teams, players and grouped games from the JSON API, and turns teams, players,
 * games, sports and matches into RemoteViews bubbles and list rows, plus a spoken match summary.
 * Each load method builds a query uri with ApiRequest.buildApiUri, fetches a JSON array and parses
 * its elements. The view methods fill fixed layouts and share sportIconRes and sportNameRes, which
 * map a sport code to an icon and a label. The player and match bubbles also send a click on the
 * acknowledge area to ChampionatLinks.championatIntent. All members are static and keep no state.
 */
package mobi.dorvaza.builtin.sports;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import mobi.dorvaza.base.content.SpeechAnnotations;
import mobi.dorvaza.format.ApiRequest;
import mobi.dorvaza.format.DateFormats;
import mobi.zenraria.game.android.ru.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SportsViews {
    /**
     * Requests /entity/team with every name as an id parameter and parses each returned object
     * with Team.fromJson, keeping the array's order. The list is presized to the number of names,
     * but its size follows what the server returns. JSON and network failures propagate to the
     * caller.
     */
    public static ArrayList<Team> loadTeams(Context context,
                                            Collection<String> names) throws JSONException, IOException {
        ArrayList<Team> infos = new ArrayList<Team>(names.size());

        Uri uri = ApiRequest.buildApiUri(context, "/entity/team",
                "id", names);
        JSONArray array = ApiRequest.fetchJsonArray(uri);
        for (int i = 0, N = array.length(); i < N; ++i) {
            JSONObject json = array.getJSONObject(i);
            infos.add(Team.fromJson(json));
        }

        return infos;
    }

    /**
     * Follows the same flow as loadTeams against /entity/player, and parses each element with
     * Player.parse.
     */
    public static ArrayList<Player> loadPlayers(Context context, Collection<String> ids) throws JSONException, IOException {
        ArrayList<Player> infos = new ArrayList<Player>(ids.size());

        Uri uri = ApiRequest.buildApiUri(context, "/entity/player",
                "id", ids);
        JSONArray array = ApiRequest.fetchJsonArray(uri);
        for (int i = 0, N = array.length(); i < N; ++i) {
            JSONObject json = array.getJSONObject(i);
            Player info = Player.parse(json);
            infos.add(info);
        }

        return infos;
    }

    /**
     * Each filter becomes one query parameter: competition goes out as t, league as sport, and
     * from and to as start and end. reversed is sent as desc=1 or desc=0. The whole array is
     * passed to GameGroup.groupFromJson, so grouping happens there rather than per element.
     */
    public static ArrayList<GameGroup> loadGames(Context context,
                                                 Collection<String> team1,
                                                 Collection<String> team2,
                                                 Collection<String> competition,
                                                 String league,
                                                 Long from,
                                                 Long to,
                                                 boolean reversed) throws JSONException, IOException {
        Uri uri = ApiRequest.buildApiUri(context, "/sport/games",
                "team1", team1, "team2", team2, "t", competition,
                "sport", league, "start", from, "end", to, "desc", reversed ? 1 : 0);
        JSONArray array = ApiRequest.fetchJsonArray(uri);
        return GameGroup.groupFromJson(array);
    }

    /**
     * Builds the large bubble for one team. It shows the blue icon (white=false), and the name and
     * city are merged into a styled string resource that is parsed as HTML so its markup renders.
     */
    public static RemoteViews teamView(Context context, Team team) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.bubble_sports_list_container);
        views.setImageViewResource(R.id.poster, sportIconRes(team.sport, false));
        String label = String.format(context.getString(R.string.sports_team_city_styled, team.name, team.city));
        views.setTextViewText(R.id.name, Html.fromHtml(label));
        return views;
    }

    /**
     * Builds a compact list row in the form "Name (City)" with the blue sport icon.
     */
    public static RemoteViews teamItemView(Context context, Team team) {
        RemoteViews items = new RemoteViews(context.getPackageName(), R.layout.itm_sports);
        items.setTextViewText(R.id.name, team.name + " (" + team.city + ")");
        items.setImageViewResource(R.id.poster, sportIconRes(team.sport, false));
        return items;
    }

    /**
     * game.name holds the sport code, and it drives both the localized label and the icon.
     */
    public static RemoteViews gameView(Context context, GameGroup game) {
        RemoteViews items = new RemoteViews(context.getPackageName(), R.layout.itm_sports);
        items.setTextViewText(R.id.name, context.getString(sportNameRes(game.name)));
        items.setImageViewResource(R.id.poster, sportIconRes(game.name, false));
        return items;
    }

    /**
     * Builds a row with the player name and the team name in parentheses, so player.team must be
     * set.
     */
    public static RemoteViews playerItemView(Context context, Player player) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.itm_sports);
        views.setTextViewText(R.id.name, player.name + " (" + player.team.name + ")");
        views.setImageViewResource(R.id.poster, SportsViews.sportIconRes(player.sport, false));
        return views;
    }

    /**
     * getText keeps any styling defined in the string resource.
     */
    public static RemoteViews sportItemView(Context context, String sport) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.bubble_sports_list_container);
        views.setImageViewResource(R.id.poster, sportIconRes(sport, false));
        views.setTextViewText(R.id.name, context.getText(sportNameRes(sport)));
        return views;
    }

    /**
     * Builds the full player card. Its icon comes from the team's sport, while playerItemView uses
     * player.sport.
     */
    public static RemoteViews playerView(Context context, Player player) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.bubble_sports_player);
        views.setImageViewResource(R.id.poster, sportIconRes(player.team.sport, false));
        views.setTextViewText(R.id.number, player.number);
        views.setTextViewText(R.id.name, player.name);
        views.setTextViewText(R.id.sports_club, context.getString(R.string.sports_team_city, player.team.name, player.team.city));
        views.setTextViewText(R.id.sports_character, DateFormats.capitalize(player.position));
        views.setTextViewText(R.id.sports_country, player.citizenship);
        String year = player.getAgeText(context);
        // The birth date is shown as dd-MM-yyyy followed by the age in parentheses, or as "--"
        // when unknown.
        SpannableStringBuilder builder = new SpannableStringBuilder(player.birthDate != null ? player.birthDate.format2("dd-MM-yyyy")
                + " (" + year + ")" : "--");
        if (player.birthDate != null) {
            // dd-MM-yyyy takes 10 characters and " (" takes two more, so the age text starts at
            // index 12. For an age text of length 2, the bold span covers 12 to 14.
            builder.setSpan(new StyleSpan(Typeface.BOLD), 12, 12 + year.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        views.setTextViewText(R.id.sports_bd, builder);
        views.setTextViewText(R.id.sports_height, player.height + " " + context.getString(R.string.sports_player_unit_height));
        views.setTextViewText(R.id.sports_weigh, player.weight + " " + context.getString(R.string.sports_player_unit_weight));
        views.setOnClickPendingIntent(R.id.bubble_acknowledge, PendingIntent.getActivity(context, 0, ChampionatLinks.championatIntent, 0));
        return views;
    }

    /**
     * Builds the match bubble with both teams, trimmed cities, scores, time, date and tournament,
     * and uses the white icon variant.
     */
    public static RemoteViews matchResultView(Context context, Match match) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.bubble_sports_match_result);

        views.setTextViewText(R.id.team1, match.host.name);
        views.setTextViewText(R.id.team2, match.guest.name);

        views.setTextViewText(R.id.team1City, match.host.city.trim());
        views.setTextViewText(R.id.team2City, match.guest.city.trim());
        views.setImageViewResource(R.id.poster, sportIconRes(match.sport, true));
        // A match without a result shows a dash in place of each score.
        if (match.result == null) {
            views.setTextViewText(R.id.team1Result, "-");
            views.setTextViewText(R.id.team2Result, "-");
        } else {
            views.setTextViewText(R.id.team1Result, "" + match.result.hostScore);
            views.setTextViewText(R.id.team2Result, "" + match.result.guestScore);
        }

        // The time comes from schedule.time, while the date comes from schedule.getCalendar().
        views.setTextViewText(R.id.time, DateFormats.timeFormat.format(match.schedule.time.toCalendar().getTime()));
        views.setTextViewText(R.id.date, DateFormats.shortDateFormat.format(match.schedule.getCalendar().getTime()));
        views.setTextViewText(R.id.tournament_name, match.tournament);

        // Tapping the body opens match.url() through ACTION_VIEW in a new task.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(match.url()));
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        views.setOnClickPendingIntent(R.id.root, PendingIntent.getActivity(context, 0, viewIntent, 0));
        views.setOnClickPendingIntent(R.id.bubble_acknowledge, PendingIntent.getActivity(context, 0, ChampionatLinks.championatIntent, 0));
        return views;
    }

    /**
     * Maps FOOTBALL, HOCKEY and BASKETBALL to their icons. white=true picks the plain drawable and
     * false picks the _blue one. Any other code, including null, falls back to football, so
     * ("TENNIS", true) gives assistant_icon_football.
     */
    public static int sportIconRes(String sport, boolean white) {
        int sportIcon;
        if ("FOOTBALL".equals(sport)) {
            sportIcon = white ? R.drawable.assistant_icon_football : R.drawable.assistant_icon_football_blue;
        } else if ("HOCKEY".equals(sport)) {
            sportIcon = white ? R.drawable.assistant_icon_hockey : R.drawable.assistant_icon_hockey_blue;
        } else if ("BASKETBALL".equals(sport)) {
            sportIcon = white ? R.drawable.assistant_icon_basketball : R.drawable.assistant_icon_basketball_blue;
        } else {
            sportIcon = white ? R.drawable.assistant_icon_football : R.drawable.assistant_icon_football_blue;
        }
        return sportIcon;
    }

    /**
     * Applies the same mapping for labels. Because res starts at football, unknown or null codes
     * read as football.
     */
    private static int sportNameRes(String name) {
        int res = R.string.sports_game_football;
        if ("FOOTBALL".equals(name)) {
            res = R.string.sports_game_football;
        } else if ("HOCKEY".equals(name)) {
            res = R.string.sports_game_hockey;
        } else if ("BASKETBALL".equals(name)) {
            res = R.string.sports_game_basketball;
        }
        return res;
    }

    /**
     * Builds a spoken line for a match. A match with a result gets a random phrase from
     * speech_sports_result filled with both names and scores. A match with a date that is not past
     * gets the schedule phrase with the date as dd MMM. Anything else, such as a missing schedule
     * or a past match without a result, returns null.
     */
    public static String matchSummary(Context context, Match match) {
        if (match.result != null)
            return SpeechAnnotations.pickRandomString(context.getResources(),
                    R.array.speech_sports_result, match.host.name, match.guest.name, match.result.hostScore, match.result.guestScore);
        else if (match.schedule != null && match.schedule.date != null && !match.schedule.date.isPast())
            return context.getString(R.string.speech_sports_schedule, match.host.name, match.guest.name, match.schedule.date.format2("dd MMM"));
        return null;
    }
}
