/*
 * Hooks Team.fromJson into ModelListParser: parseModelObject delegates to parseTeam, which builds
 * a Team from one JSON object.
 */
package mobi.dorvaza.builtin.sports;

import mobi.dorvaza.client.model.RemoteModel;
import mobi.dorvaza.client.resolvers.ModelListParser;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamParser extends ModelListParser {
    @Override
    public RemoteModel parseModelObject(JSONObject object) throws JSONException {
        return parseTeam(object);
    }

    public Team parseTeam(JSONObject object) throws JSONException {
        return Team.fromJson(object);
    }
}
