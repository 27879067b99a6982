/*
 * Stand-in for the geocoder of format.AddressLookup (GET ?format=json&geocode=<text or "lon,lat">
 * &lang=), served by GameServer under /geocoder/. It answers in the geocoder's GeoObjectCollection
 * shape from the addresses of stubs/resources/gameserver/geocoder.json: for coordinates the nearest
 * address, for a text the addresses whose line holds each of its words.
 */
package mobi.zenraria.ru.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

public class GeocoderApi {

    private final JsonArray addresses = GameServer.read("geocoder.json").getAsJsonArray("addresses");

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = GameServer.params(exchange);
        // The lang parameter is never read, so every line comes as stored in geocoder.json in
        // whatever language was asked, where the geocoder answers in the asked language; a request
        // without geocode fails here with a NullPointerException instead of an error reply.
        String query = params.get("geocode");
        JsonArray members = new JsonArray();
        if (query.matches("-?[0-9.]+,-?[0-9.]+")) {
            String[] lonLat = query.split(",");
            // Reverse lookup always gives exactly one member, the nearest by squared difference of
            // degrees, where the geocoder lists several objects for a point, from the house up to
            // the country.
            members.add(member(nearest(addresses, Double.parseDouble(lonLat[1]), Double.parseDouble(lonLat[0]))));
        } else {
            for (JsonElement element : addresses) {
                String line = element.getAsJsonObject().get("line").getAsString().toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : query.toLowerCase(Locale.ROOT).split("[ ,]+")) {
                    all &= line.contains(word);
                }
                if (all) {
                    members.add(member(element.getAsJsonObject()));
                }
            }
        }
        // The collection has no metaDataProperty with GeocoderResponseMetaData (request, found,
        // results), which the geocoder's reply carries beside featureMember.
        JsonObject collection = new JsonObject();
        collection.add("featureMember", members);
        JsonObject response = new JsonObject();
        response.add("GeoObjectCollection", collection);
        JsonObject reply = new JsonObject();
        reply.add("response", response);
        GameServer.send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The entry of the list whose "lat" and "lng" are nearest to the point. */
    static JsonObject nearest(JsonArray list, double lat, double lng) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement element : list) {
            JsonObject entry = element.getAsJsonObject();
            double distance = Math.pow(entry.get("lat").getAsDouble() - lat, 2) + Math.pow(entry.get("lng").getAsDouble() - lng, 2);
            if (distance < bestDistance) {
                best = entry;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static JsonObject member(JsonObject address) {
        JsonObject thoroughfare = new JsonObject();
        thoroughfare.add("ThoroughfareName", address.get("street"));
        JsonObject locality = new JsonObject();
        locality.add("LocalityName", address.get("locality"));
        locality.add("Thoroughfare", thoroughfare);
        JsonObject country = new JsonObject();
        country.add("AddressLine", address.get("line"));
        country.add("CountryName", address.get("country"));
        country.add("CountryNameCode", address.get("countryCode"));
        country.add("Locality", locality);
        JsonObject details = new JsonObject();
        details.add("Country", country);
        JsonObject meta = new JsonObject();
        meta.add("AddressDetails", details);
        JsonObject metaData = new JsonObject();
        metaData.add("GeocoderMetaData", meta);
        JsonObject point = new JsonObject();
        point.addProperty("pos", address.get("lng").getAsString() + " " + address.get("lat").getAsString());
        JsonObject geoObject = new JsonObject();
        geoObject.add("Point", point);
        geoObject.add("metaDataProperty", metaData);
        JsonObject member = new JsonObject();
        member.add("GeoObject", geoObject);
        return member;
    }
}
