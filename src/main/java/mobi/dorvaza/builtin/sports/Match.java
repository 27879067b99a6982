/*
 * Immutable record of one match parsed from a JSON object, holding both teams, an optional score,
 * a schedule and a tournament name. fromJson requires id, sport, host, guest, date and tournament.
 * It turns the epoch date and the optional time string into a ScheduledTime in the Europe/Moscow
 * zone. Equality and hashing use only the id, so two parses of the same match compare equal even
 * if their scores differ.
 */
package mobi.dorvaza.builtin.sports;

import java.io.Serializable;

import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.ScheduledTime;
import mobi.dorvaza.client.model.Time;

import org.json.JSONException;
import org.json.JSONObject;

public class Match implements Serializable {

    public final String id, sport;
    public final Team host, guest;
    public final Score result;
    public final ScheduledTime schedule;
    public final String tournament;
    private static String baseUrl = "http://m.championat.com/match/";

    public Match(String id, String sport, Team host, Team guest, ScheduledTime schedule, String tournament, Score result) {
        this.id = id;
        this.sport = sport;
        this.host = host;
        this.guest = guest;
        this.schedule = schedule;
        this.tournament = tournament;
        this.result = result;
    }

    /**
     * The page address is the base prefix followed directly by the id, with no encoding applied.
     */
    public String url(){
        return baseUrl + id;
    }

    public static Match fromJson(JSONObject entry) throws JSONException {
        String id = entry.getString("id");
        String sport = entry.getString("sport");

        Team host = Team.fromJson(entry.getJSONObject("host"));
        Team guest = Team.fromJson(entry.getJSONObject("guest"));

        // isNull is true both for an absent key and for JSON null, so either case leaves the score
        // null.
        Score result = null;
        if (!entry.isNull("result")) {
            JSONObject res = entry.getJSONObject("result");
            result = new Score(res.getInt("hostScore"), res.getInt("guestScore"));
        }

        long date = entry.getLong("date");
        // The time string is likewise null when absent or null, and that null is passed to Time as
        // it is.
        String time = entry.isNull("time") ? null : entry.getString("time");
        String tournament = entry.getString("tournament");
        return new Match(id, sport, host, guest, new ScheduledTime(new Date(date),
                new Time(time, "Europe/Moscow")), tournament, result);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Match game = (Match) o;

        // Two null ids count as equal, which agrees with hashCode returning 0 for a null id.
        if (id != null ? !id.equals(game.id) : game.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
