/*
 * Team model built from JSON. It extends RemoteModel with sport, type, city, logo and a mutable
 * player list. fromJson requires id, sport and name, defaults type to CLUB and city to empty, and
 * parses any players array, handing each player the new team. Equality and hashing use only the
 * id.
 */
package mobi.dorvaza.builtin.sports;

import java.io.Serializable;
import java.util.ArrayList;

import mobi.dorvaza.client.model.RemoteModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Team extends RemoteModel implements Serializable {
    public final ArrayList<Player> players = new ArrayList<Player>();
    public final String sport, type, city, logo;

    public Team(String id, String name, String sport, String type, String city, String logo) {
        super(id, name);
        this.sport = sport;
        this.type = type;
        this.city = city;
        this.logo = logo;
    }

    /**
     * Copies the scalar fields but not the players, so the copy starts with an empty roster.
     */
    public Team(Team team) {
        this(team.id, team.name, team.sport, team.type, team.city, team.logo);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Team)) return false;

        Team team = (Team) o;

        if (id != null ? !id.equals(team.id) : team.id != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    public String toEntryJson() {
        // Joins name and city with a space. A team from fromJson with no city has an empty city,
        // not null, so it gets a trailing space.
        return name + ((city != null) ? " " + city : "");
    }

    public static Team fromJson(JSONObject entry) throws JSONException {
        String id = entry.getString("id");
        String sport = entry.getString("sport");
        String name = entry.getString("name");
        // Both a JSON null and an absent key give an empty city, never null.
        String city = entry.isNull("city") ? "" : entry.optString("city", "");
        String logo = entry.optString("logo");
        String type = entry.optString("type", "CLUB");

        Team team = new Team(id, name, sport, type, city, logo);
        // has is false only for an absent key; a JSON null here makes getJSONArray throw.
        if (entry.has("players")) {
            JSONArray players = entry.getJSONArray("players");
            for (int i = 0; i < players.length(); i++) {
                Player player = Player.parse(players.getJSONObject(i), team);
                team.players.add(player);
            }
        }
        return team;
    }
}
