/*
 * Groups matches by their sport string. Sports keep the order in which they first appear, and so
 * do the matches within each sport. groupFromJson parses each entry through Match.fromJson. It
 * then appends the match to the group whose name equals its sport, or opens a new group for it.
 * Both constructors leave team null.
 */
package mobi.dorvaza.builtin.sports;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GameGroup {

    public final ArrayList<Match> games = new ArrayList<Match>();
    public final String name;
    public final Team team;

    GameGroup(String name) {
        this.name = name;
        team = null;
    }

    GameGroup(Match game) {
        this(game.sport);
        games.add(game);
    }

    public static ArrayList<GameGroup> groupFromJson(JSONArray entries) throws JSONException {
        ArrayList<GameGroup> result = new ArrayList<GameGroup>();
        // Example: entries with sports football, hockey, football give two groups, and football
        // holds entries 0 and 2.
        for (int i = 0; i < entries.length(); i++) {
            Match game = Match.fromJson(entries.getJSONObject(i));

            if (!result.isEmpty()) {
                boolean found = false;
                for (GameGroup group : result) {
                    // The comparison is exact and case-sensitive, so sports that differ only in
                    // case form separate groups.
                    if (group.name.equals(game.sport)) {
                        group.games.add(game);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    result.add(new GameGroup(game));
                }
            } else {
                result.add(new GameGroup(game));
            }
        }
        return result;
    }
}
