/*
 * Stand-in for the wiki part of the app's remote API (mobi.dorvaza.format.ApiRequest, the config's
 * remoteApiUrl): GET /api/wiki?query= answers the articles whose title or text holds the query,
 * GET /api/wiki/<title> one article, from stubs/resources/gameserver/wiki.json; served by
 * GameServer under /data/ (the config's remoteApiUrl is <base>/data).
 */
package mobi.zenraria.ru.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class WikiApi {

    private final JsonArray articles = GameServer.read("wiki.json").getAsJsonArray("articles");

    void handle(HttpExchange exchange, String path) throws IOException {
        JsonElement reply = null;
        if (path.equals("api/wiki")) {
            String query = GameServer.params(exchange).get("query").toLowerCase(Locale.ROOT);
            JsonArray found = new JsonArray();
            for (JsonElement article : articles) {
                JsonObject entry = article.getAsJsonObject();
                if ((entry.get("title").getAsString() + " " + entry.get("text").getAsString()).toLowerCase(Locale.ROOT).contains(query)) {
                    found.add(entry);
                }
            }
            reply = found;
        } else if (path.startsWith("api/wiki/")) {
            for (JsonElement article : articles) {
                if (article.getAsJsonObject().get("title").getAsString().equals(path.substring(9))) {
                    reply = article;
                }
            }
        }
        if (reply == null) {
            GameServer.send(exchange, 404, "text/plain", new byte[0]);
        } else {
            GameServer.send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        }
    }
}
