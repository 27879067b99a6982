/*
 * Maps topic JSON objects to News.Topic for ModelListParser; a missing id or name throws
 * JSONException.
 */
package mobi.dorvaza.builtin.news;

import mobi.dorvaza.client.resolvers.ModelListParser;
import mobi.dorvaza.client.model.RemoteModel;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicParser extends ModelListParser {

    @Override
    public RemoteModel parseModelObject(JSONObject jsonObject) throws JSONException {
        return parseTopic(jsonObject);
    }

    public News.Topic parseTopic(JSONObject obj) throws JSONException {
        String id = obj.getString("id");
        String name = obj.getString("name");
        // A missing key and a JSON null both give null, which NewsAgent treats as matching any
        // locale.
        String locale = obj.isNull("locale") ? null : obj.optString("locale");
        return new News.Topic(id, name, locale);
    }
}
