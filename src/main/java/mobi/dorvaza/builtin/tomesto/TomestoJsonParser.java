/*
 * Turns each JSON object of a remote model list into a Tomesto built from its required id and name
 * strings plus vendor details read from the same object; a missing id or name throws
 * JSONException.
 */
package mobi.dorvaza.builtin.tomesto;

import mobi.dorvaza.builtin.places.Place.VendorDetails;
import mobi.dorvaza.client.model.RemoteModel;
import mobi.dorvaza.client.resolvers.ModelListParser;

import org.json.JSONException;
import org.json.JSONObject;

public class TomestoJsonParser extends ModelListParser {
    @Override
    public RemoteModel parseModelObject(JSONObject jsonObject) throws JSONException {
        return parseTomesto(jsonObject);
    }

    public Tomesto parseTomesto(JSONObject json) throws JSONException {
        String id = json.getString("id");
        String name = json.getString("name");
        VendorDetails details = VendorDetails.fromJson(json);

        Tomesto place = new Tomesto(id, name, details);
        return place;
    }

}
