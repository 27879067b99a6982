/*
 * Stand-in for the remote entity searcher that the module patterns name (through
 * SearcherUriProvider and the config XML's patternUrl): a WebSocket server on 127.0.0.1 that takes
 * the gzipped JSON markup of a phrase and marks the words naming a film, cinema, team, player,
 * news topic, restaurant or city of agents.json, the mark's value written as RemoteModel.toJson
 * writes it ([{"entryData": "<the entity's JSON>"}]).
 */
package mobi.zenraria.ru.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import mobi.dorvaza.core.util.GzipUtil;
import mobi.dorvaza.spl.matcher.impl.Markup;

public class EntitySearcher extends WebSocketServer {

    /** Entity type of the patterns, and the list of agents.json holding its entities. */
    private static final String[][] TYPES = {{"Movie", "movies"}, {"Cinema", "cinemas"}, {"Team", "teams"},
            {"Player", "players"}, {"Topic", "topics"}, {"Place", "vendors"}, {"City", "cities"}};

    private final JsonObject data;

    EntitySearcher(JsonObject data) {
        super(new InetSocketAddress("127.0.0.1", 0));
        this.data = data;
    }

    /** The config XML's patternUrl: the searcher's URL less the entity type. */
    public String getUrl() {
        while (getPort() <= 0) {
            Thread.yield();
        }
        return "ws://127.0.0.1:" + getPort() + "/search";
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        try {
            byte[] bytes = new byte[message.remaining()];
            message.get(bytes);
            String json = new String(GzipUtil.decompress(bytes), StandardCharsets.UTF_8);
            if (!json.startsWith("{")) {
                return; // the client's DISCONNECT
            }
            Markup markup = Markup.GSON.fromJson(json, Markup.class);
            List<String> words = Arrays.asList(markup.words);
            for (String[] type : TYPES) {
                for (JsonElement element : data.getAsJsonArray(type[1])) {
                    mark(markup, words, "searcher://127.0.0.1:" + getPort() + "/search/" + type[0],
                            element.getAsJsonObject());
                }
            }
            conn.send(GzipUtil.compress(Markup.GSON.toJson(markup).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Marks each place where one of the entity's word forms (one or more words) stands. */
    private static void mark(Markup markup, List<String> words, String type, JsonObject entity) {
        for (JsonElement form : entity.getAsJsonArray("words")) {
            List<String> phrase = Arrays.asList(form.getAsString().split(" "));
            for (int i = 0; i + phrase.size() <= words.size(); i++) {
                if (normalize(words.subList(i, i + phrase.size())).equals(phrase)) {
                    markup.addMark(new Markup.Mark(type, i, phrase.size(), 0, toJson(entity)));
                }
            }
        }
    }

    private static List<String> normalize(List<String> words) {
        String[] result = new String[words.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = words.get(i).toLowerCase().replace('ё', 'е');
        }
        return Arrays.asList(result);
    }

    private static String toJson(JsonObject entity) {
        JsonObject entry = entity.deepCopy();
        entry.remove("words");
        entry.remove("shows");
        JsonObject wrapper = new JsonObject();
        wrapper.addProperty("entryData", entry.toString());
        JsonArray array = new JsonArray();
        array.add(wrapper);
        return array.toString();
    }

    @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
    @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
    @Override public void onMessage(WebSocket conn, String message) { }
    @Override public void onError(WebSocket conn, Exception ex) { }
    @Override public void onStart() { }
}
