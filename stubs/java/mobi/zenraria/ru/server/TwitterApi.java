/*
 * Stand-in for Twitter's OAuth 1.0a endpoints (request_token, access_token) and the REST calls
 * statuses/update and statuses/update_with_media, served by GameServer under /twitter/. It keeps each access token's
 * tweets with the size of their media; signatures are not checked.
 */
package mobi.zenraria.ru.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TwitterApi {

    /** The tweets posted under each access token. */
    public final Map<String, List<JsonObject>> tweets = new ConcurrentHashMap<>();
    /** The verifier given for each authorized request token, as Twitter's page would redirect with it. */
    public final Map<String, String> verifiers = new ConcurrentHashMap<>();

    void handle(HttpExchange exchange, String path) throws IOException {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (path.equals("oauth/request_token")) {
            String token = "request-" + UUID.randomUUID();
            verifiers.put(token, String.valueOf(Math.abs(token.hashCode())));
            form(exchange, "oauth_token=" + token + "&oauth_token_secret=secret-" + token + "&oauth_callback_confirmed=true");
        } else if (path.equals("oauth/access_token")) {
            String token = oauth(auth, "oauth_token");
            // The verifier comes in the form body (twitter4j) or in the Authorization header.
            String verifier = formField(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "oauth_verifier");
            if (verifier == null) {
                verifier = oauth(auth, "oauth_verifier");
            }
            if (verifier == null || !verifier.equals(verifiers.remove(token))) {
                GameServer.send(exchange, 401, "text/plain", "Invalid verifier".getBytes(StandardCharsets.UTF_8));
                return;
            }
            // user_id and screen_name are fixed here, while Twitter returns those of the
            // authorizing account.
            form(exchange, "oauth_token=access-" + token + "&oauth_token_secret=secret-access-" + token
                    + "&user_id=1&screen_name=user");
        } else if (path.equals("1.1/statuses/update_with_media.json") || path.equals("1.1/statuses/update.json")) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            JsonObject tweet = new JsonObject();
            // Ids count from 1 across all tokens, unlike Twitter's large snowflake ids.
            tweet.addProperty("id", tweets.values().stream().mapToInt(List::size).sum() + 1);
            // A tweet without media comes as a form, one with media as multipart parts.
            tweet.addProperty("text", path.endsWith("update.json")
                    ? formField(body, "status")
                    : new String(part(body, "status").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            tweet.addProperty("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date()));
            // media_size is not a Twitter field; Twitter's reply carries a fuller tweet object,
            // with user and entities.
            tweet.addProperty("media_size", part(body, "media[]").length());
            tweets.computeIfAbsent(oauth(auth, "oauth_token"), key -> new ArrayList<>()).add(tweet);
            GameServer.send(exchange, 200, "application/json", tweet.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            GameServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void form(HttpExchange exchange, String text) throws IOException {
        GameServer.send(exchange, 200, "application/x-www-form-urlencoded", text.getBytes(StandardCharsets.UTF_8));
    }

    /** A field of a form-encoded body, decoded, or null when the body has none. */
    private static String formField(String body, String name) {
        String[] after = ("&" + body).split("&" + name + "=", 2);
        return after.length < 2 ? null : URLDecoder.decode(after[1].split("&")[0], StandardCharsets.UTF_8);
    }

    /** A parameter of the OAuth Authorization header. */
    private static String oauth(String header, String name) {
        int at = header.indexOf(name + "=\"");
        return at < 0 ? null : header.substring(at + name.length() + 2, header.indexOf('"', at + name.length() + 2));
    }

    /** The content of the multipart form part with the name. */
    private static String part(String body, String name) {
        int at = body.indexOf("name=\"" + name + "\"");
        if (at < 0) {
            return "";
        }
        int start = body.indexOf("\r\n\r\n", at) + 4;
        return body.substring(start, body.indexOf("\r\n--", start));
    }
}
