/*
 * Stand-in for the outside data services of the builtin agents, served by GameServer under /data/:
 * the app's own data API (films and show times, cinemas, news, sport, restaurants; /data/api/...),
 * Google Places text, nearby and details search (/data/place/...), the Google and Yandex static
 * maps (/data/staticmap, /data/yandex) and the table booking service (/data/reservations). It
 * answers from the request out of stubs/resources/gameserver/agents.json (show and match times
 * are relative to now; a booking must fall in the restaurant's hours) and keeps the reservations
 * made. EntitySearcher marks the entities of the same data in phrases.
 */
package mobi.zenraria.ru.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class AgentServices {

    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    final JsonObject data = GameServer.read("agents.json");
    private final String base;
    public final EntitySearcher searcher;
    /** The reservations made, as the booking service received them. */
    public final List<JsonObject> reservations = new ArrayList<>();

    AgentServices(String base) {
        this.base = base + "/data";
        searcher = new EntitySearcher(data);
        searcher.start();
    }

    /** The base URL of the own data API (the config XML's remoteApiUrl, shared with WikiApi). */
    public String getRemoteApiUrl() {
        return base;
    }

    /** The base URLs to set under AppConfig's PLACES_API_URL, GOOGLE_MAP_URL, YANDEX_MAP_URL, TOMESTO_URL. */
    public String getPlacesApiUrl() {
        return base + "/place/";
    }

    public String getGoogleMapUrl() {
        return base + "/staticmap?sensor=true";
    }

    public String getYandexMapUrl() {
        return base + "/yandex?l=map";
    }

    public String getTomestoUrl() {
        return base;
    }

    void stop() {
        try {
            searcher.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    synchronized void handle(HttpExchange exchange, String path) throws IOException {
        Map<String, String> params = GameServer.params(exchange);
        if (path.startsWith("api/assets/movie/")) {
            send(exchange, 200, image(120, 160, Color.DARK_GRAY));
        } else if (path.startsWith("api/")) {
            JsonElement reply = api(path.substring(4), params);
            if (reply == null) {
                GameServer.send(exchange, 404, "text/plain", new byte[0]);
            } else {
                GameServer.send(exchange, 200, "application/json; charset=utf-8",
                        reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("place/")) {
            GameServer.send(exchange, 200, "application/json; charset=utf-8",
                    places(path.substring(6), params).toString().getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("staticmap") || path.equals("yandex")) {
            // Each map service is answered with a plain block of one colour at the asked size,
            // with center, zoom and markers ignored, while the Google and Yandex static map
            // services draw the map itself. Splitting on "x" or "," reads both Google's "WxH" size
            // and Yandex's "W,H" size.
            String[] size = params.get("size").split("[x,]");
            send(exchange, 200, image(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                    path.equals("yandex") ? Color.ORANGE : Color.GREEN));
        } else if (path.equals("reservations")) {
            reserve(exchange, params);
        } else {
            GameServer.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    // ---------------------------------------------------------------- own data API

    private JsonElement api(String endpoint, Map<String, String> params) {
        switch (endpoint) {
            case "movies":
            case "movies/top":
                return movies(params, endpoint.equals("movies/top"));
            case "entity/movie":
                return moviesById(ids(params));
            case "movies/items":
                return movieItems(params);
            case "cinemas":
                return cinemas(params);
            case "news":
                return news(params);
            case "sport/games":
                return games(params);
            case "entity/team":
                return teams(ids(params));
            case "entity/player":
                return players(ids(params));
            case "places/get":
                return vendors(ids(params), null, 0);
            case "places/search":
                return vendors(null, params.get("ll"), number(params.get("r"), 25000));
            case "places/book":
                return new JsonObject();
            default:
                if (endpoint.startsWith("sport/game/")) {
                    return match(find("matches", endpoint.substring(11)));
                }
                return null;
        }
    }

    private static List<String> ids(Map<String, String> params) {
        String ids = params.containsKey("id") ? params.get("id") : params.get("mid");
        return ids == null ? null : Arrays.asList(ids.split("\\|"));
    }

    private static int number(String value, int defaultValue) {
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    private static long time(String value, long defaultValue) {
        return value == null ? defaultValue : Long.parseLong(value);
    }

    /** This hour, the base of the show times. */
    private static long hour() {
        return System.currentTimeMillis() / HOUR * HOUR;
    }

    private static long today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    JsonObject find(String list, String id) {
        for (JsonElement element : data.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A copy of the entry without the stand-in's own keys. */
    private static JsonObject entity(JsonObject entry, String... drop) {
        JsonObject copy = entry.deepCopy();
        copy.remove("words");
        for (String key : drop) {
            copy.remove(key);
        }
        return copy;
    }

    /** Metres between "lat,lng" and a [lat, lng] point. */
    private static double distance(String ll, double lat, double lng) {
        String[] parts = ll.split(",");
        double lat0 = Math.toRadians(Double.parseDouble(parts[0].trim()));
        double lng0 = Math.toRadians(Double.parseDouble(parts[1].trim()));
        double dLat = Math.toRadians(lat) - lat0;
        double dLng = Math.toRadians(lng) - lng0;
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(lat0) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    private boolean near(JsonObject cinema, Map<String, String> params) {
        String ll = params.get("ll");
        JsonArray latLng = cinema.getAsJsonArray("latLng");
        return ll == null
                || distance(ll, latLng.get(0).getAsDouble(), latLng.get(1).getAsDouble()) <= number(params.get("r"), 25000);
    }

    /** The shows of a film in the window, each a MovieItem with its cinema or its film. */
    private List<JsonObject> shows(JsonObject movie, Map<String, String> params, boolean withCinema) {
        long start = time(params.get("start"), 0);
        long end = time(params.get("end"), Long.MAX_VALUE);
        List<String> cinemaIds = params.get("cid") == null ? null : Arrays.asList(params.get("cid").split("\\|"));
        int max = number(params.get("max"), 0);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : movie.getAsJsonArray("shows")) {
            JsonObject show = element.getAsJsonObject();
            JsonObject cinema = find("cinemas", show.get("cinema").getAsString());
            if ((cinemaIds != null && !cinemaIds.contains(cinema.get("id").getAsString())) || !near(cinema, params)) {
                continue;
            }
            int count = 0;
            for (JsonElement hours : show.getAsJsonArray("hours")) {
                long dateTime = hour() + hours.getAsInt() * HOUR;
                if (dateTime < start || dateTime > end || (max > 0 && count == max)) {
                    continue;
                }
                JsonObject item = new JsonObject();
                item.addProperty("dateTime", dateTime);
                item.addProperty("sessionId", movie.get("id").getAsString() + "-" + hours.getAsInt());
                if (withCinema) {
                    item.add("cinema", entity(cinema));
                } else {
                    item.add("movie", movieEntity(movie));
                }
                items.add(item);
                count++;
            }
        }
        items.sort(Comparator.comparingLong(item -> item.get("dateTime").getAsLong()));
        return items;
    }

    private JsonObject movieEntity(JsonObject movie) {
        JsonObject entity = entity(movie, "shows");
        long first = Long.MAX_VALUE;
        for (JsonElement show : movie.getAsJsonArray("shows")) {
            for (JsonElement hours : show.getAsJsonObject().getAsJsonArray("hours")) {
                first = Math.min(first, hour() + hours.getAsInt() * HOUR);
            }
        }
        entity.addProperty("firstItemDateTime", first);
        return entity;
    }

    private JsonArray movies(Map<String, String> params, boolean top) {
        List<String> ids = ids(params);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("movies")) {
            JsonObject movie = element.getAsJsonObject();
            if (ids != null && !ids.contains(movie.get("id").getAsString())) {
                continue;
            }
            List<JsonObject> items = shows(movie, top ? Collections.singletonMap("max", "1") : params, true);
            if (!items.isEmpty() || top) {
                JsonObject entity = movieEntity(movie);
                JsonArray array = new JsonArray();
                items.forEach(array::add);
                entity.add("items", array);
                found.add(entity);
            }
        }
        if (top) {
            found.sort(Comparator.comparingDouble(movie -> -movie.get("rating").getAsDouble()));
            found = found.subList(0, Math.min(found.size(), number(params.get("max"), 5)));
        }
        JsonArray array = new JsonArray();
        found.forEach(array::add);
        return array;
    }

    private JsonArray moviesById(List<String> ids) {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            JsonObject movie = find("movies", id);
            if (movie != null) {
                array.add(movieEntity(movie));
            }
        }
        return array;
    }

    private JsonArray movieItems(Map<String, String> params) {
        JsonObject movie = find("movies", params.get("mid"));
        JsonObject film = movieEntity(movie);
        JsonArray array = new JsonArray();
        for (JsonObject item : shows(movie, params, true)) {
            item.add("movie", film);
            array.add(item);
        }
        return array;
    }

    private JsonArray cinemas(Map<String, String> params) {
        List<String> cinemaIds = params.get("cid") == null ? null : Arrays.asList(params.get("cid").split("\\|"));
        List<String> movieIds = params.get("mid") == null ? null : Arrays.asList(params.get("mid").split("\\|"));
        JsonArray array = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("cinemas")) {
            JsonObject cinema = element.getAsJsonObject();
            if ((cinemaIds != null && !cinemaIds.contains(cinema.get("id").getAsString())) || !near(cinema, params)) {
                continue;
            }
            Map<String, String> only = new java.util.HashMap<>(params);
            only.put("cid", cinema.get("id").getAsString());
            only.remove("ll");
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement movie : data.getAsJsonArray("movies")) {
                if (movieIds == null || movieIds.contains(movie.getAsJsonObject().get("id").getAsString())) {
                    items.addAll(shows(movie.getAsJsonObject(), only, false));
                }
            }
            items.sort(Comparator.comparingLong(item -> item.get("dateTime").getAsLong()));
            JsonObject entity = entity(cinema);
            JsonArray list = new JsonArray();
            items.forEach(list::add);
            entity.add("items", list);
            array.add(entity);
        }
        return array;
    }

    private JsonArray news(Map<String, String> params) {
        List<String> ids = ids(params);
        JsonArray array = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("news")) {
            JsonObject group = element.getAsJsonObject();
            String topic = group.get("topic").getAsString();
            if (ids == null ? topic.equals("main") : ids.contains(topic)) {
                array.add(entity(group, "topic"));
            }
        }
        return array;
    }

    private JsonObject team(String id, boolean withPlayers) {
        JsonObject team = entity(find("teams", id));
        if (withPlayers) {
            JsonArray players = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("players")) {
                if (playsFor(element.getAsJsonObject(), id)) {
                    players.add(player(element.getAsJsonObject(), false));
                }
            }
            team.add("players", players);
        }
        return team;
    }

    private static boolean playsFor(JsonObject player, String teamId) {
        for (JsonElement membership : player.getAsJsonArray("teams")) {
            if (membership.getAsJsonObject().get("team").getAsString().equals(teamId)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject player(JsonObject entry, boolean withTeams) {
        JsonObject player = entity(entry);
        JsonArray teams = new JsonArray();
        for (JsonElement element : entry.getAsJsonArray("teams")) {
            JsonObject membership = element.getAsJsonObject().deepCopy();
            if (withTeams) {
                membership.add("team", team(membership.get("team").getAsString(), false));
            } else {
                membership.add("team", null);
            }
            teams.add(membership);
        }
        player.add("teams", teams);
        return player;
    }

    private JsonArray teams(List<String> ids) {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            if (find("teams", id) != null) {
                array.add(team(id, true));
            }
        }
        return array;
    }

    private JsonArray players(List<String> ids) {
        JsonArray array = new JsonArray();
        for (String id : ids) {
            JsonObject player = find("players", id);
            if (player != null) {
                array.add(player(player, true));
            }
        }
        return array;
    }

    private JsonObject match(JsonObject entry) {
        if (entry == null) {
            return null;
        }
        JsonObject match = entity(entry, "days");
        match.add("host", team(entry.get("host").getAsString(), false));
        match.add("guest", team(entry.get("guest").getAsString(), false));
        match.addProperty("date", today() + entry.get("days").getAsInt() * DAY);
        return match;
    }

    private JsonArray games(Map<String, String> params) {
        long start = time(params.get("start"), 0);
        long end = time(params.get("end"), Long.MAX_VALUE);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("matches")) {
            JsonObject match = match(element.getAsJsonObject());
            long date = match.get("date").getAsLong();
            if (date < start || date > end
                    || !plays(match, params.get("team1")) || !plays(match, params.get("team2"))
                    || (params.get("sport") != null && !params.get("sport").equals(match.get("sport").getAsString()))) {
                continue;
            }
            found.add(match);
        }
        found.sort(Comparator.comparingLong(match -> match.get("date").getAsLong()));
        if ("1".equals(params.get("desc"))) {
            Collections.reverse(found);
        }
        JsonArray array = new JsonArray();
        found.forEach(array::add);
        return array;
    }

    private static boolean plays(JsonObject match, String teamIds) {
        if (teamIds == null) {
            return true;
        }
        List<String> ids = Arrays.asList(teamIds.split("\\|"));
        return ids.contains(match.getAsJsonObject("host").get("id").getAsString())
                || ids.contains(match.getAsJsonObject("guest").get("id").getAsString());
    }

    /** Restaurants bookable through the vendor: by Google id, or near a point. */
    private JsonArray vendors(List<String> googleIds, String ll, int radius) {
        JsonArray array = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("vendors")) {
            JsonObject vendor = element.getAsJsonObject();
            JsonArray latLng = vendor.getAsJsonArray("latLng");
            if (googleIds != null ? googleIds.contains(vendor.get("googleId").getAsString())
                    : distance(ll, latLng.get(0).getAsDouble(), latLng.get(1).getAsDouble()) <= radius) {
                array.add(entity(vendor));
            }
        }
        return array;
    }

    // ---------------------------------------------------------------- Google Places

    private JsonObject places(String endpoint, Map<String, String> params) {
        JsonObject reply = new JsonObject();
        if (endpoint.startsWith("details")) {
            for (JsonElement element : data.getAsJsonArray("places")) {
                if (element.getAsJsonObject().get("reference").getAsString().equals(params.get("reference"))) {
                    reply.add("result", googlePlace(element.getAsJsonObject(), true));
                }
            }
            reply.addProperty("status", reply.has("result") ? "OK" : "NOT_FOUND");
            return reply;
        }
        // Location, radius, types and words are each an optional filter here, whereas the Places
        // nearby search rejects a request that has no location.
        String location = params.get("location");
        String types = params.get("types");
        String words = endpoint.startsWith("textsearch") ? params.get("query")
                : params.get("keyword") != null ? params.get("keyword") : params.get("name");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            if (types != null && !hasType(place, types)) {
                continue;
            }
            if (words != null && !names(place, words)) {
                continue;
            }
            if (location != null && params.get("radius") != null
                    && distance(location, place.get("lat").getAsDouble(), place.get("lng").getAsDouble())
                    > Integer.parseInt(params.get("radius"))) {
                continue;
            }
            found.add(place);
        }
        if (location != null) {
            found.sort(Comparator.comparingDouble(
                    place -> distance(location, place.get("lat").getAsDouble(), place.get("lng").getAsDouble())));
        }
        // All matching places go into one reply with no next_page_token, unlike the Places API,
        // which gives at most 20 results per page.
        JsonArray results = new JsonArray();
        for (JsonObject place : found) {
            results.add(googlePlace(place, false));
        }
        reply.add("results", results);
        reply.addProperty("status", found.isEmpty() ? "ZERO_RESULTS" : "OK");
        return reply;
    }

    private static boolean hasType(JsonObject place, String types) {
        for (JsonElement type : place.getAsJsonArray("types")) {
            if (Arrays.asList(types.split("\\|")).contains(type.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** A place answers a query when each word of at least four letters starts a word of its name or address, or names its type. */
    private static boolean names(JsonObject place, String query) {
        String text = (place.get("name").getAsString() + " " + place.get("vicinity").getAsString() + " "
                + place.getAsJsonArray("types")).toLowerCase();
        for (String word : query.toLowerCase().split("[\\s,]+")) {
            String stem = word.length() > 5 ? word.substring(0, 5) : word;
            if (word.length() >= 4 && !text.contains(stem) && !typeWord(place, word)) {
                return false;
            }
        }
        return true;
    }

    private static boolean typeWord(JsonObject place, String word) {
        String[][] words = {{"ресторан", "restaurant"}, {"кинотеатр", "movie_theater"}, {"аптек", "pharmacy"},
                {"кафе", "cafe"}, {"банк", "bank"}};
        for (String[] pair : words) {
            if (word.startsWith(pair[0]) && hasType(place, pair[1])) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject googlePlace(JsonObject place, boolean details) {
        JsonObject result = new JsonObject();
        for (String key : new String[] {"reference", "id", "name", "vicinity", "rating", "types"}) {
            if (place.has(key)) {
                result.add(key, place.get(key));
            }
        }
        JsonObject location = new JsonObject();
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        result.add("geometry", geometry);
        if (details) {
            for (String key : new String[] {"international_phone_number", "website"}) {
                if (place.has(key)) {
                    result.add(key, place.get(key));
                }
            }
            // The url is a fixed placeholder address built from the id, not the Google Maps page
            // of the place that Places details returns.
            result.addProperty("url", "http://maps.example/?cid=" + place.get("id").getAsString());
        }
        return result;
    }

    // ---------------------------------------------------------------- table booking

    private void reserve(HttpExchange exchange, Map<String, String> params) throws IOException {
        JsonObject reservation = JsonParser.parseString(params.get("reservation")).getAsJsonObject();
        JsonObject reply = new JsonObject();
        int status = 422;
        Calendar visit = Calendar.getInstance();
        visit.set(Integer.parseInt(reservation.get("visit_date(1i)").getAsString()),
                Integer.parseInt(reservation.get("visit_date(2i)").getAsString()) - 1,
                Integer.parseInt(reservation.get("visit_date(3i)").getAsString()),
                Integer.parseInt(reservation.get("visit_date(4i)").getAsString()),
                Integer.parseInt(reservation.get("visit_date(5i)").getAsString()), 0);
        JsonArray hours = null;
        for (JsonElement vendor : data.getAsJsonArray("vendors")) {
            if (vendor.getAsJsonObject().get("vendorId").getAsString().equals(reservation.get("place_id").getAsString())) {
                hours = vendor.getAsJsonObject().getAsJsonArray("hours");
            }
        }
        int hour = visit.get(Calendar.HOUR_OF_DAY);
        if (hours == null) {
            reply.addProperty("message", "Ресторан не найден");
        } else if (hour < hours.get(0).getAsInt() || hour >= hours.get(1).getAsInt()) {
            reply.addProperty("message", "Ресторан открыт с " + hours.get(0) + " до " + hours.get(1));
        } else if (visit.getTimeInMillis() < System.currentTimeMillis()) {
            reply.addProperty("message", "Это время уже прошло");
        } else {
            reservations.add(reservation);
            status = 201;
            reply.addProperty("message", "Столик заказан");
            reply.addProperty("id", reservations.size());
        }
        GameServer.send(exchange, status, "application/json; charset=utf-8",
                reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- images

    /** A solid image of the size asked, as the map and poster services send it: octet-stream. */
    private static byte[] image(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(color);
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * Images go out as application/octet-stream, while the Google Static Maps service answers a
     * PNG map with the type image/png.
     */
    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        GameServer.send(exchange, status, "application/octet-stream", body);
    }
}
