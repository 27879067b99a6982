/*
 * Reads search engines from JSON for the model list parser. "id" and "name" are required and throw
 * JSONException when absent. "searchLink" is optional and becomes an empty string when missing.
 */
package mobi.dorvaza.builtin.search;

import mobi.dorvaza.client.model.RemoteModel;
import mobi.dorvaza.client.resolvers.ModelListParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchEngineParser extends ModelListParser {

    public SearchEngine parseEngine(JSONObject object) throws JSONException {
        String id = object.getString("id");
        String name = object.getString("name");
        String link = object.optString("searchLink");
        return new SearchEngine(id, name, link);
    }

    @Override
    public RemoteModel parseModelObject(JSONObject object) throws JSONException {
        return parseEngine(object);
    }
}
