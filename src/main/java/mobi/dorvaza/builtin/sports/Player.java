/*
 * Models a sports player parsed from JSON, with age derived from the birth year and identity
 * defined by id alone. parse reads the required fields, an optional birth date and a list of team
 * entries that fix the shirt number and the team. The list adapters then show the name, age text,
 * position and number.
 */
package mobi.dorvaza.builtin.sports;

import android.content.Context;

import java.util.Calendar;
import java.util.GregorianCalendar;

import mobi.dorvaza.client.model.Date;
import mobi.dorvaza.client.model.RemoteModel;
import mobi.zenraria.game.android.ru.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Player extends RemoteModel {
    public final String number;
    public final String citizenship;
    public final int height;
    public final int weight;
    public final String position;
    public final String sport;
    public final Date birthDate;
    public final Team team;

    public Player(String id, String name, String number, String citizenship,
                  int height, int weight, String position, String sport, Date birthDate, Team team) {
        super(id, name);
        this.number = number;
        this.citizenship = citizenship;
        this.height = height;
        this.weight = weight;
        this.position = position;
        this.sport = sport;
        this.birthDate = birthDate;
        this.team = team;
    }

    /**
     * Counts calendar years only: a birth year 30 years before the current one gives 30 even
     * before the birthday. The result is 0 when there is no birth date.
     */
    public int getAge() {
        return birthDate == null ? 0 : GregorianCalendar.getInstance().get(Calendar.YEAR) - birthDate.year;
    }

    public String getAgeText(Context context) {
        int age = getAge();
        // Age 0 shows "--", so a missing birth date and a birth in the current year look the same.
        // Any other age uses the quantity string for its plural form.
        return age == 0 ? "--" : context.getResources().getQuantityString(R.plurals.age, age, age);
    }

    @Override
    public boolean equals(Object o) {
        // Players are equal when they are the same object, or of the same class with equal ids;
        // two null ids also count as equal. hashCode uses the same id, so it agrees with equals.
        if (this != o) {
            if (o == null || getClass() != o.getClass()) {
                return false;
            } else {
                Player player = (Player) o;
                if (id != null ? !id.equals(player.id) : player.id != null) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        return this.id != null ? this.id.hashCode() : 0;
    }

    public static Player parse(JSONObject object) throws JSONException {
        return parse(object, null);
    }

    public static Player parse(JSONObject object, Team templateTeam) throws JSONException {
        String id = object.getString("id");
        String name = object.getString("name");
        String citizenship = object.getString("citizenship");
        String sport = object.getString("sport");
        int height = object.getInt("height");
        int weight = object.getInt("weight");
        // The JSON "character" field is stored as the player's position.
        String character = object.getString("character");
        // A missing birth date stays null.
        Long birthDate = object.isNull("birthDate") ? null : object.getLong("birthDate");
        String number = null;

        JSONArray teams = object.getJSONArray("teams");
        Team team = templateTeam;

        // Each entry overwrites number, so the last entry's number wins. While no team is set, an
        // entry holding a team object supplies it. Whenever a team is already set, which with a
        // template is every time, a new Team is built from the current one. An empty list leaves
        // number null and the team as passed in.
        for (int i = 0; i < teams.length(); ++i) {
            JSONObject teamJson = teams.getJSONObject(i);
            number = teamJson.getString("number");
            if (team == null && !teamJson.isNull("team")) {
                Team templateTeamX = Team.fromJson(teamJson.getJSONObject("team"));
                if (team == null || "CLUB".equals(templateTeamX.type)) {
                    team = templateTeamX;
                }
            } else {
                team = new Team(team);
            }
        }


        return new Player(id, name, number, citizenship, height, weight, character, sport,
                birthDate != null ? new Date(birthDate) : null, team);
    }

}
