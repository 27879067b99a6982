/*
 * Turns one JSON object into a City for ModelListParser. parseModelObject delegates to parseCity,
 * which reads id, name, lat, lng, timezone, country and population, and returns null for any id in
 * the excluded set.
 */
package mobi.dorvaza.client.model;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import mobi.dorvaza.client.resolvers.ModelListParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class CityParser extends ModelListParser {
    /**
     * Ids listed here are dropped before any other key is read.
     */
    private static Set<String> excludedIds = new HashSet<>(Arrays.asList("1262951"));

    @Override
    public RemoteModel parseModelObject(JSONObject modelObject) throws JSONException {
        return parseCity(modelObject);
    }

    public City parseCity(JSONObject cityObject) throws JSONException {
        String cityId = cityObject.getString("id");
        // Callers of parseCity or parseModelObject must expect null for excluded ids; any other
        // missing or mistyped key throws JSONException instead.
        if (excludedIds.contains(cityId)) {
            return null;
        }

        return new City(cityId,
                cityObject.getString("name"),
                cityObject.getDouble("lat"),
                cityObject.getDouble("lng"),
                cityObject.getString("timezone"),
                cityObject.getString("country"),
                cityObject.getInt("population"));
    }
}
