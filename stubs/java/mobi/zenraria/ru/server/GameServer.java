/*
 * Stand-in for the app's game server: the config XML, the game API (JSON envelope with data, hud,
 * awards and error), the chatbot and the files the API names, plus the VK API (VkApi) and the
 * builtin agents' data services (WeatherApi, GeocoderApi, WikiApi). A plain
 * local replacement started on 127.0.0.1 by the tests and the start; it answers from the data
 * files in stubs/resources/gameserver and keeps each user's state in memory.
 */
package mobi.zenraria.ru.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GameServer {

    /**
     * A server error: answered in the envelope as {"error":{"type"}}, the name the app's screens
     * branch on; a malformed request adds a "message", which the app shows as a failure.
     */
    static class ApiError extends RuntimeException {
        final String type;

        ApiError(String type) {
            this(type, null);
        }

        ApiError(String type, String message) {
            super(message);
            this.type = type;
        }
    }

    /** One player's state, kept from request to request. */
    static class User {
        String id, token, suite, name = "", birthDate = "", gender = "", email = "", pendingEmail;
        int coins, sp, level, exp, awardSp;
        final Map<String, String> device = new HashMap<>();
        final Set<String> purchased = new HashSet<>();
        final Map<String, Integer> gifts = new HashMap<>();
        final Map<String, Integer> danceLevels = new HashMap<>();
        final Set<String> openCategories = new HashSet<>();
        final Set<Integer> answered = new HashSet<>();
        final Set<String> done = new HashSet<>();
        final JsonArray awards = new JsonArray();
    }

    private final HttpServer http;
    /** The VK API stand-in served under /vk/. */
    public final VkApi vk;
    /** The Twitter stand-in served under /twitter/ (the app's setting TwitterAuthFragment.TWITTER_URL). */
    public final TwitterApi twitter = new TwitterApi();
    /** The builtin agents' data services and entity searcher, served under /data/. */
    public final AgentServices agents;
    /** The data services of the builtin agents: weather under /weather/, geocoder under /geocoder/, wiki under /data/api/wiki. */
    private final WeatherApi weather = new WeatherApi();
    private final GeocoderApi geocoder = new GeocoderApi();
    private final WikiApi wiki = new WikiApi();
    private final String base;
    /** What the server sells and gives a new user; a test may change it before the first login. */
    public final JsonObject catalog = read("catalog.json");
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, User> usersByUdid = new ConcurrentHashMap<>();
    private final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    /** The mails the server sent (address to confirmation code), as the user's mailbox would hold them. */
    public final Map<String, String> mailbox = new ConcurrentHashMap<>();
    /** Repair codes mailed, to the account each restores. */
    private final Map<String, User> repairs = new ConcurrentHashMap<>();
    /** Chatbot sessions (session id to user id) and the reports and statistics they received. */
    public final Map<String, String> chatSessions = new ConcurrentHashMap<>();
    public final JsonArray chatReports = new JsonArray();
    /** The lowest app version the config XML accepts; above the app's own it is a critical update. */
    public volatile int minVersionCode = 0;
    /** The newest app version the config XML names; above the app's own it is an optional update. */
    public volatile int versionCode = 1;

    private GameServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        files.putAll(ArtFiles.make());
        for (String name : new String[] {"thumb.png", "pic_red.png", "pic_green.png", "pic_blue.png", "captcha.png",
                "eula.txt", "update.txt"}) {
            files.put(name, bytes("files/" + name));
        }
        vk = new VkApi(this);
        agents = new AgentServices(base);
        http.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/config.xml")) {
                    send(exchange, 200, "text/xml; charset=utf-8", configXml().getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/api/")) {
                    api(exchange, path.substring(5));
                } else if (path.startsWith("/chatbot/api/")) {
                    chatbot(exchange, path.substring(13));
                } else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
                    send(exchange, 200, "application/octet-stream", files.get(path.substring(7)));
                } else if (path.startsWith("/twitter/")) {
                    twitter.handle(exchange, path.substring(9));
                } else if (path.startsWith("/vk/")) {
                    vk.handle(exchange, path.substring(4));
                } else if (path.startsWith("/data/api/wiki")) {
                    wiki.handle(exchange, path.substring(6));
                } else if (path.startsWith("/data/")) {
                    agents.handle(exchange, path.substring(6));
                } else if (path.startsWith("/weather/")) {
                    weather.handle(exchange);
                } else if (path.startsWith("/geocoder/")) {
                    geocoder.handle(exchange);
                } else {
                    send(exchange, 404, "text/plain", new byte[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static GameServer start() throws IOException {
        return new GameServer();
    }

    public void stop() {
        http.stop(0);
        agents.stop();
    }

    public String getBaseUrl() {
        return base;
    }

    public String getConfigUrl() {
        return base + "/config.xml";
    }

    public String getVkApiUrl() {
        return base + "/vk/method/";
    }

    public String getWeatherUrl() {
        return base + "/weather/api/date";
    }

    public String getGeocoderUrl() {
        return base + "/geocoder/1.x/";
    }

    /** The base of the Twitter stand-in, for the app's Twitter setting. */
    public String getTwitterUrl() {
        return base + "/twitter/";
    }

    String fileUrl(String name) {
        return base + "/files/" + name;
    }

    private String configXml() {
        return new String(bytes("config.xml"), StandardCharsets.UTF_8).replace("{base}", base)
                .replace("{searcher}", agents.searcher.getUrl())
                .replace("{minVersionCode}", String.valueOf(minVersionCode))
                .replace("{versionCode}", String.valueOf(versionCode));
    }

    // ---------------------------------------------------------------- game API

    private void api(HttpExchange exchange, String endpoint) throws IOException {
        Map<String, String> params = params(exchange);
        JsonObject envelope = new JsonObject();
        User user = null;
        if (!endpoint.equals("login")) {
            user = usersByToken.get(String.valueOf(params.get("token")));
            if (user == null) {
                // An unknown or missing token: HTTP 401, on which the app logs in again.
                send(exchange, 401, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        try {
            synchronized (this) {
                JsonElement data = endpoint.equals("login") ? login(params) : call(user, endpoint, params);
                envelope.add("data", data);
                if (user != null) {
                    envelope.add("hud", hud(user));
                }
                if (user != null && user.awards.size() > 0) {
                    envelope.add("awards", user.awards.deepCopy());
                    while (user.awards.size() > 0) user.awards.remove(0);
                }
            }
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("type", e.type);
            if (e.getMessage() != null) {
                error.addProperty("message", e.getMessage());
            }
            envelope = new JsonObject();
            envelope.add("error", error);
        }
        send(exchange, 200, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement login(Map<String, String> params) {
        String udid = params.get("udid");
        if (udid == null || udid.isEmpty() || params.get("domain") == null) {
            throw new ApiError("VALIDATION", "udid and domain are required");
        }
        User user = usersByUdid.get(udid);
        boolean created = user == null;
        if (created) {
            user = newUser();
            usersByUdid.put(udid, user);
        }
        usersByToken.values().remove(user);
        user.token = UUID.randomUUID().toString();
        usersByToken.put(user.token, user);
        JsonObject data = new JsonObject();
        data.addProperty("status", created ? "created" : "ok");
        data.addProperty("token", user.token);
        return data;
    }

    private User newUser() {
        JsonObject template = catalog.getAsJsonObject("newUser");
        User user = new User();
        user.id = String.valueOf(100000 + usersByUdid.size());
        user.coins = template.get("coins").getAsInt();
        user.sp = template.get("sp").getAsInt();
        user.level = template.get("level").getAsInt();
        user.exp = template.get("exp").getAsInt();
        user.awardSp = template.get("awardSp").getAsInt();
        user.suite = template.get("suite").getAsString();
        for (JsonElement alias : template.getAsJsonArray("purchased")) user.purchased.add(alias.getAsString());
        for (String alias : template.getAsJsonObject("gifts").keySet()) {
            user.gifts.put(alias, template.getAsJsonObject("gifts").get(alias).getAsInt());
        }
        for (JsonElement category : catalog.getAsJsonArray("quiz")) {
            if (category.getAsJsonObject().get("unlockSpPrice").getAsInt() == 0) {
                user.openCategories.add(category.getAsJsonObject().get("alias").getAsString());
            }
        }
        return user;
    }

    private JsonElement call(User user, String endpoint, Map<String, String> params) {
        switch (endpoint) {
            case "profile/save":
                for (String key : new String[] {"device", "os", "version", "gcm"}) {
                    if (params.containsKey(key)) user.device.put(key, params.get(key));
                }
                return status("ok");
            case "profile":
                return profile(user);
            case "profile/mail/set":
                return setMail(user, param(params, "email"));
            case "profile/mail/confirm":
                return confirmMail(user, param(params, "code"));
            case "profile/repair":
                return repair(param(params, "email"));
            case "profile/action":
                profileActions(user, param(params, "actions"));
                return new JsonObject(); // the app reads an empty object here: the gains come as hud and awards
            case "product/info": {
                JsonObject data = new JsonObject();
                data.addProperty("configAlias", user.suite);
                return data;
            }
            case "product/sv-list":
                return storeList(user, param(params, "engines"), param(params, "method"));
            case "product/animations":
                return animations(user, param(params, "alias"));
            case "product/gifts":
                return gifts(user, params.get("suite"));
            case "product/dances2":
                return dances(user);
            case "market/buy":
                return buy(user, param(params, "alias"));
            case "market/use":
                return use(user, param(params, "alias"));
            case "market/unlock/dance":
                return unlockDance(user, param(params, "alias"), "true".equals(params.get("full")));
            case "market/donate":
                return donate(user, number(param(params, "price")));
            case "game/photo": {
                JsonObject data = new JsonObject();
                JsonArray categories = new JsonArray();
                for (JsonElement category : catalog.getAsJsonArray("quiz")) {
                    categories.add(category(user, category.getAsJsonObject()));
                }
                data.add("categories", categories);
                return data;
            }
            case "market/unlock/game/photo":
                return unlockCategory(user, param(params, "alias"));
            case "game/photo/item":
                return question(user, number(param(params, "id")));
            case "game/photo/hintChars":
                return hintChars(user, number(param(params, "id")));
            case "game/photo/hintPic":
                return hintPic(user, number(param(params, "id")));
            case "game/photo/submit":
                return submit(user, number(param(params, "id")), param(params, "result"));
            case "billing/view":
                return offers(user, param(params, "method"));
            case "billing/refill":
                return refill(number(param(params, "id")), "GOOGLE");
            case "billing/inform/google":
                param(params, "purchase");
                // The stand-in holds no store key, so it can verify no purchase: it refuses them all.
                throw new ApiError("VALIDATION", "purchase signature not verified");
            case "offerwall/tapjoy": {
                JsonObject data = new JsonObject();
                data.addProperty("snUserId", user.id);
                return data;
            }
            case "offerwall/inner/submit":
                return offerDone(user, "inners", "appId", param(params, "appId"), "prize");
            case "offerwall/social/submit":
                return offerDone(user, "socials", "id", param(params, "id"), "amount");
            default:
                throw new ApiError("NOT_FOUND", "no such method: " + endpoint);
        }
    }

    private JsonObject hud(User user) {
        JsonObject hud = new JsonObject();
        hud.addProperty("coins", user.coins);
        hud.addProperty("sp", user.sp);
        JsonObject exp = new JsonObject();
        exp.addProperty("current", user.exp);
        exp.addProperty("next", user.level * 100);
        exp.addProperty("level", user.level);
        exp.addProperty("awardSp", user.awardSp);
        hud.add("exp", exp);
        return hud;
    }

    /** Gives coins, experience and skill points, with a level-up (and its skill points) every level*100 exp. */
    private void award(User user, int coins, int exp, int sp) {
        user.coins += coins;
        user.sp += sp;
        user.exp += exp;
        int levelup = 0;
        while (user.exp >= user.level * 100) {
            user.exp -= user.level * 100;
            user.level++;
            user.sp += user.awardSp;
            levelup++;
        }
        JsonObject award = new JsonObject();
        award.addProperty("coins", coins);
        award.addProperty("exp", exp);
        award.addProperty("sp", sp);
        award.addProperty("levelup", levelup);
        user.awards.add(award);
    }

    private static void pay(User user, int coins, int sp) {
        if (user.coins < coins) throw new ApiError("NOT_ENOUGH_MONEY");
        if (user.sp < sp) throw new ApiError("NOT_ENOUGH_SP");
        user.coins -= coins;
        user.sp -= sp;
    }

    // ---------------------------------------------------------------- profile

    private JsonObject profile(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("name", user.name);
        data.addProperty("birthDate", user.birthDate);
        data.addProperty("gender", user.gender);
        data.addProperty("email", user.email);
        data.addProperty("eula", false); // no call records the purchase agreement: the app asks for it
        data.add("hud", hud(user));
        return data;
    }

    private JsonObject setMail(User user, String email) {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError("VALIDATION");
        if (email.equalsIgnoreCase(user.email)) throw new ApiError("ALREADY_SET");
        for (User other : usersByUdid.values()) {
            if (email.equalsIgnoreCase(other.email)) throw new ApiError("NOT_AVAILABLE");
        }
        user.pendingEmail = email;
        mailbox.put(email, String.valueOf(1000 + Math.abs((email + user.id).hashCode()) % 9000));
        return status("sent");
    }

    /** A code of the user's own new e-mail sets it ("update"); a repair code moves the device to its account ("merge"). */
    private JsonObject confirmMail(User user, String code) {
        User owner = repairs.remove(code.trim());
        if (owner != null) {
            usersByUdid.replaceAll((udid, each) -> each == user ? owner : each);
            return status("merge");
        }
        if (user.pendingEmail == null) throw new ApiError("NOT_FOUND");
        if (!code.trim().equals(mailbox.get(user.pendingEmail))) throw new ApiError("VALIDATION");
        user.email = user.pendingEmail;
        user.pendingEmail = null;
        return status("update");
    }

    /** Account repair: mails a code to an address some account has confirmed. */
    private JsonObject repair(String email) {
        for (User other : usersByUdid.values()) {
            if (email.equalsIgnoreCase(other.email)) {
                String code = String.valueOf(10000 + Math.abs(UUID.randomUUID().hashCode()) % 90000);
                repairs.put(code, other);
                mailbox.put(email, code);
                return status("sent");
            }
        }
        throw new ApiError("NOT_FOUND");
    }

    private void profileActions(User user, String actions) {
        JsonObject exps = catalog.getAsJsonObject("actions");
        for (JsonElement element : JsonParser.parseString(actions).getAsJsonArray()) {
            String action = element.getAsJsonObject().get("action").getAsString();
            if (!exps.has(action)) throw new ApiError("VALIDATION", "unknown action " + action);
            // The day and week visits count once per day and per week; the others every time.
            LocalDate today = LocalDate.now();
            String once = action.equals("exp_open_day") ? action + today
                    : action.equals("exp_open_week") ? action + today.getYear() + "w" + today.getDayOfYear() / 7 : null;
            if (once == null || user.done.add(once)) award(user, 0, exps.get(action).getAsInt(), 0);
        }
    }

    // ---------------------------------------------------------------- store

    private JsonObject storeItem(User user, JsonObject source) {
        JsonObject item = new JsonObject();
        for (String key : new String[] {"id", "alias", "cat", "name", "desc", "configVersion", "price", "priceOld",
                "energy", "configAlias", "saleText", "score", "animationType", "amount"}) {
            if (source.has(key)) item.add(key, source.get(key));
        }
        // the version of the suit's config the user owns: none until it is bought, so that the sync after a purchase fetches its animations
        if (!user.purchased.contains(source.get("alias").getAsString())) item.remove("configVersion");
        if (source.has("thumb")) item.addProperty("thumb", fileUrl(source.get("thumb").getAsString()));
        // the suite an item is (its title in the app): a suit's own alias, which the current character's is compared with
        item.add("suite", source.has("configAlias") ? source.get("configAlias") : source.get("alias"));
        JsonArray states = source.has("states") ? source.getAsJsonArray("states").deepCopy() : new JsonArray();
        if (user.purchased.contains(source.get("alias").getAsString())) states.add("PURCHASED");
        item.add("states", states);
        return item;
    }

    private JsonArray storeList(User user, String engines, String method) {
        JsonArray list = new JsonArray();
        Set<String> wanted = new HashSet<>(java.util.Arrays.asList(engines.split(",")));
        for (JsonElement element : catalog.getAsJsonArray("items")) {
            JsonObject source = element.getAsJsonObject();
            if (source.has("engine") && !wanted.contains(source.get("engine").getAsString())) continue;
            JsonObject item = storeItem(user, source);
            if (source.has("productId")) {
                JsonObject inApp = new JsonObject();
                inApp.add("id", source.get("id"));
                inApp.addProperty("method", method);
                inApp.add("productId", source.get("productId"));
                item.add("inApp", inApp);
            }
            list.add(item);
        }
        return list;
    }

    private JsonObject animations(User user, String alias) {
        JsonObject item = find("items", "alias", alias);
        if (item == null) throw new ApiError("NOT_FOUND");
        if (!user.purchased.contains(alias)) throw new ApiError("NOT_AVAILABLE");
        String configAlias = item.get("configAlias").getAsString();
        JsonObject source = catalog.getAsJsonObject("animations").getAsJsonObject(configAlias);
        JsonObject data = new JsonObject();
        data.addProperty("configAlias", configAlias); // the app needs it before the lists
        data.add("configVersion", source.get("configVersion"));
        for (String kind : new String[] {"animations", "interactions", "gifts", "artifacts"}) {
            JsonArray list = new JsonArray();
            for (JsonElement element : source.getAsJsonArray(kind)) {
                JsonObject file = element.getAsJsonObject();
                JsonObject entry = new JsonObject();
                entry.add("name", file.get("name"));
                entry.add("version", file.get("version"));
                entry.add("meta", file.get("meta"));
                entry.addProperty("url", fileUrl(file.get("file").getAsString()));
                entry.addProperty("size", files.get(file.get("file").getAsString()).length);
                list.add(entry);
            }
            data.add(kind, list);
        }
        return data;
    }

    /** Gifts for the suite named (by alias or by name, as the app sends the character's name). */
    private JsonArray gifts(User user, String suite) {
        for (JsonElement element : catalog.getAsJsonArray("items")) {
            if (element.getAsJsonObject().get("name").getAsString().equals(suite)) {
                suite = element.getAsJsonObject().get("alias").getAsString();
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement element : catalog.getAsJsonArray("gifts")) {
            JsonObject source = element.getAsJsonObject();
            if (source.has("suite") && !source.get("suite").getAsString().equals(suite)) continue;
            JsonObject gift = storeItem(user, source); // "alias" comes before "packs", as the app needs
            gift.addProperty("itemsAvailable", user.gifts.getOrDefault(source.get("alias").getAsString(), 0));
            JsonArray packs = new JsonArray();
            for (JsonElement pack : source.getAsJsonArray("packs")) packs.add(storeItem(user, pack.getAsJsonObject()));
            gift.add("packs", packs);
            list.add(gift);
        }
        return list;
    }

    private JsonArray dances(User user) {
        JsonArray list = new JsonArray();
        for (JsonElement element : catalog.getAsJsonArray("dances")) {
            JsonObject source = element.getAsJsonObject();
            int level = user.danceLevels.getOrDefault(source.get("alias").getAsString(), 0);
            JsonObject dance = new JsonObject();
            dance.add("alias", source.get("alias"));
            dance.addProperty("thumb", fileUrl(source.get("thumb").getAsString()));
            dance.add("name", source.get("name"));
            dance.add("meta", source.get("meta"));
            for (String media : new String[] {"video", "audio"}) {
                JsonObject file = new JsonObject();
                file.addProperty("url", fileUrl(source.get(media).getAsString()));
                file.add("version", source.get("mediaVersion"));
                dance.add(media, file);
            }
            dance.addProperty("spPrice", remainingPrice(source, level));
            dance.addProperty("level", level);
            dance.add("levels", source.get("levels"));
            list.add(dance);
        }
        return list;
    }

    private static int remainingPrice(JsonObject dance, int level) {
        int price = 0;
        JsonArray levels = dance.getAsJsonArray("levels");
        for (int i = level; i < levels.size(); i++) price += levels.get(i).getAsJsonObject().get("spPrice").getAsInt();
        return price;
    }

    private JsonObject buy(User user, String alias) {
        JsonObject data = new JsonObject();
        JsonObject item = find("items", "alias", alias);
        JsonObject gift = find("gifts", "alias", alias);
        JsonObject sps = find("offerwall.sps", "alias", alias);
        JsonObject pack = null;
        for (JsonElement element : catalog.getAsJsonArray("gifts")) {
            for (JsonElement p : element.getAsJsonObject().getAsJsonArray("packs")) {
                if (p.getAsJsonObject().get("alias").getAsString().equals(alias)) {
                    pack = p.getAsJsonObject();
                    gift = element.getAsJsonObject();
                }
            }
        }
        JsonObject bought = item != null ? item : pack != null ? pack : gift != null ? gift : sps;
        if (bought == null) throw new ApiError("NOT_FOUND");
        if (item != null && user.purchased.contains(alias)) throw new ApiError("ALREADY_SET");
        // A suit's page sells it for coins; anything else with a Play product is sold for money only.
        boolean suit = item != null && item.get("cat").getAsString().equals("suite");
        if (bought.has("productId") && !suit) throw new ApiError("NOT_AVAILABLE");
        int price = bought.get("price").getAsInt();
        pay(user, price, 0);
        if (item != null) {
            user.purchased.add(alias);
        } else if (gift != null) {
            String giftAlias = gift.get("alias").getAsString();
            user.gifts.merge(giftAlias, pack != null ? pack.get("amount").getAsInt() : 1, Integer::sum);
            data.addProperty("itemsAvailable", user.gifts.get(giftAlias));
        } else {
            user.sp += sps.get("sp").getAsInt();
        }
        data.addProperty("price", price);
        return data;
    }

    private JsonObject use(User user, String alias) {
        JsonObject gift = find("gifts", "alias", alias);
        if (gift == null) throw new ApiError("NOT_FOUND");
        int left = user.gifts.getOrDefault(alias, 0);
        if (left == 0) throw new ApiError("NOT_AVAILABLE");
        user.gifts.put(alias, left - 1);
        award(user, 0, gift.get("score").getAsInt(), 0);
        JsonObject data = new JsonObject();
        data.addProperty("itemsAvailable", left - 1);
        data.add("energy", gift.get("energy"));
        return data;
    }

    private JsonObject unlockDance(User user, String alias, boolean full) {
        JsonObject dance = find("dances", "alias", alias);
        if (dance == null) throw new ApiError("NOT_FOUND");
        int level = user.danceLevels.getOrDefault(alias, 0);
        JsonArray levels = dance.getAsJsonArray("levels");
        if (level >= levels.size()) throw new ApiError("ALREADY_SET");
        int next = full ? levels.size() : level + 1;
        pay(user, 0, remainingPrice(dance, level) - remainingPrice(dance, next));
        user.danceLevels.put(alias, next);
        JsonObject data = new JsonObject();
        data.addProperty("alias", alias);
        data.addProperty("level", next);
        return data;
    }

    /** Coins thrown to the dancer: they earn as much experience. */
    private JsonObject donate(User user, int price) {
        if (price <= 0) throw new ApiError("VALIDATION", "price must be positive");
        pay(user, price, 0);
        award(user, 0, price, 0);
        JsonObject data = new JsonObject();
        data.addProperty("price", price);
        return data;
    }

    // ---------------------------------------------------------------- quiz

    private JsonObject category(User user, JsonObject source) {
        String alias = source.get("alias").getAsString();
        boolean open = user.openCategories.contains(alias);
        JsonObject category = new JsonObject();
        for (String key : new String[] {"alias", "title", "itemEnergy", "mateEnergy", "picPrice", "charsPrice", "unlockSpPrice"}) {
            category.add(key, source.get(key));
        }
        category.addProperty("status", open ? "open" : "lock");
        if (open) {
            JsonArray items = new JsonArray();
            for (JsonElement element : source.getAsJsonArray("items")) {
                int id = element.getAsJsonObject().get("id").getAsInt();
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("status", user.answered.contains(id) ? "done" : "new");
                items.add(item);
            }
            category.add("items", items);
        }
        return category;
    }

    private JsonObject unlockCategory(User user, String alias) {
        JsonObject source = find("quiz", "alias", alias);
        if (source == null) throw new ApiError("NOT_FOUND");
        if (user.openCategories.contains(alias)) throw new ApiError("ALREADY_SET");
        pay(user, 0, source.get("unlockSpPrice").getAsInt());
        user.openCategories.add(alias);
        JsonObject data = new JsonObject();
        data.add("category", category(user, source));
        return data;
    }

    /** The question and its category, when the user may play it. */
    private JsonObject[] questionOf(User user, int id) {
        for (JsonElement category : catalog.getAsJsonArray("quiz")) {
            for (JsonElement item : category.getAsJsonObject().getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("id").getAsInt() == id) {
                    if (!user.openCategories.contains(category.getAsJsonObject().get("alias").getAsString())) {
                        throw new ApiError("NOT_AVAILABLE");
                    }
                    return new JsonObject[] {item.getAsJsonObject(), category.getAsJsonObject()};
                }
            }
        }
        throw new ApiError("NOT_FOUND");
    }

    private JsonObject pic(String name) {
        JsonObject pic = new JsonObject();
        pic.addProperty("url", fileUrl(name));
        pic.addProperty("thumb", fileUrl(name));
        return pic;
    }

    private JsonObject question(User user, int id) {
        JsonObject item = questionOf(user, id)[0];
        JsonObject data = new JsonObject();
        data.addProperty("id", id);
        data.addProperty("status", user.answered.contains(id) ? "done" : "new");
        JsonArray pics = new JsonArray();
        for (JsonElement name : item.getAsJsonArray("pics")) pics.add(pic(name.getAsString()));
        data.add("pics", pics);
        data.add("hintMate", item.get("hintMate"));
        data.addProperty("hintChars", user.done.contains("chars" + id));
        data.addProperty("hintPic", user.done.contains("pic" + id));
        return data;
    }

    /** The letters hint: the answer's letters in alphabetical order. */
    private JsonObject hintChars(User user, int id) {
        JsonObject[] found = questionOf(user, id);
        if (!user.done.contains("chars" + id)) pay(user, found[1].get("charsPrice").getAsInt(), 0);
        user.done.add("chars" + id);
        char[] letters = found[0].get("answer").getAsString().toCharArray();
        java.util.Arrays.sort(letters);
        JsonObject data = new JsonObject();
        data.addProperty("chars", new String(letters));
        return data;
    }

    private JsonObject hintPic(User user, int id) {
        JsonObject[] found = questionOf(user, id);
        if (!user.done.contains("pic" + id)) pay(user, found[1].get("picPrice").getAsInt(), 0);
        user.done.add("pic" + id);
        JsonObject data = new JsonObject();
        data.add("pic", pic(found[0].get("hintPic").getAsString()));
        return data;
    }

    private JsonObject submit(User user, int id, String answer) {
        JsonObject item = questionOf(user, id)[0];
        boolean right = item.get("answer").getAsString().equalsIgnoreCase(answer.trim().toLowerCase(Locale.ROOT));
        if (right && user.answered.add(id)) {
            JsonObject award = catalog.getAsJsonObject("answerAward");
            award(user, award.get("coins").getAsInt(), award.get("exp").getAsInt(), 0);
        }
        return status(right ? "ok" : "wrong");
    }

    // ---------------------------------------------------------------- offer wall and billing

    private JsonObject offers(User user, String method) {
        JsonObject wall = catalog.getAsJsonObject("offerwall");
        JsonObject data = new JsonObject();
        data.add("cards", method.equals("GOOGLE") ? wall.get("cards") : new JsonArray());
        JsonArray inners = new JsonArray();
        for (JsonElement inner : wall.getAsJsonArray("inners")) {
            if (!user.done.contains("inners" + inner.getAsJsonObject().get("appId").getAsString())) {
                JsonObject copy = inner.getAsJsonObject().deepCopy();
                copy.addProperty("banner", fileUrl(copy.get("banner").getAsString()));
                inners.add(copy);
            }
        }
        data.add("inners", inners);
        JsonArray socials = new JsonArray();
        for (JsonElement social : wall.getAsJsonArray("socials")) {
            if (!user.done.contains("socials" + social.getAsJsonObject().get("id").getAsString())) socials.add(social);
        }
        data.add("socials", socials);
        data.add("sps", wall.get("sps"));
        return data;
    }

    /** The card to buy with Google money: the purchase itself goes through the store, which answers unpaid. */
    private JsonObject refill(int id, String method) {
        JsonObject card = find("offerwall.cards", "id", String.valueOf(id));
        if (card == null) throw new ApiError("NOT_FOUND");
        JsonObject data = new JsonObject();
        data.addProperty("cardId", String.valueOf(id));
        data.addProperty("method", method);
        data.add("metaInfo", card.get("productId"));
        return data;
    }

    private JsonObject offerDone(User user, String kind, String key, String value, String prizeKey) {
        JsonObject offer = find("offerwall." + kind, key, value);
        if (offer == null) throw new ApiError("NOT_FOUND");
        if (!user.done.add(kind + value)) throw new ApiError("ALREADY_SET");
        int prize = offer.get(prizeKey).getAsInt();
        award(user, prize, 0, 0);
        JsonObject data = new JsonObject();
        data.addProperty("balance", user.coins);
        data.addProperty("income", prize);
        return data;
    }

    // ---------------------------------------------------------------- chatbot

    private void chatbot(HttpExchange exchange, String call) throws IOException {
        JsonObject body = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        JsonObject reply = new JsonObject();
        String session = body.has("sessionId") ? body.get("sessionId").getAsString() : "";
        synchronized (this) {
            switch (call) {
                case "createSession":
                    chatSessions.put(session, body.get("userId").getAsString());
                    break;
                case "process":
                    if (!chatSessions.containsKey(session)) {
                        send(exchange, 404, "text/plain", new byte[0]);
                        return;
                    }
                    reply = answer(body.getAsJsonObject("request").get("input").getAsString());
                    break;
                case "markResponse":
                case "saveStatistics":
                    body.addProperty("call", call);
                    chatReports.add(body);
                    break;
                default:
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
            }
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The first phrase whose keyword the input holds, else the catch-all answer. */
    private JsonObject answer(String input) {
        JsonObject reply = new JsonObject();
        JsonObject data = new JsonObject();
        String output = catalog.get("chatbotFallback").getAsString();
        data.addProperty("catch_all", "true"); // the app reads it as a string
        for (JsonElement element : catalog.getAsJsonArray("chatbot")) {
            JsonObject phrase = element.getAsJsonObject();
            if (input.toLowerCase(Locale.ROOT).contains(phrase.get("match").getAsString())) {
                output = phrase.get("output").getAsString();
                data.addProperty("catch_all", "false");
                data.add("pattern_type", phrase.get("match"));
                for (String key : new String[] {"command", "moodChange", "expChange", "timeout"}) {
                    if (phrase.has(key)) data.add(key, phrase.get(key));
                }
                break;
            }
        }
        data.addProperty("textForTTS", output);
        reply.addProperty("output", output);
        reply.add("responseData", data);
        return reply;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject status(String status) {
        JsonObject data = new JsonObject();
        data.addProperty("status", status);
        return data;
    }

    /** The catalogue entry of the list at path (dots go into objects) whose key has that value. */
    JsonObject find(String path, String key, String value) {
        JsonObject parent = catalog;
        String[] names = path.split("\\.");
        for (int i = 0; i < names.length - 1; i++) parent = parent.getAsJsonObject(names[i]);
        for (JsonElement element : parent.getAsJsonArray(names[names.length - 1])) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) return element.getAsJsonObject();
        }
        return null;
    }

    private static String param(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null) throw new ApiError("VALIDATION", key + " is required");
        return value;
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError("VALIDATION", "not a number: " + value);
        }
    }

    /** Query parameters, then the members of a JSON object body (the app sends both forms). */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        byte[] raw = readAll(exchange.getRequestBody());
        exchange.setAttribute("body", raw);
        String body = new String(raw, StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            for (String key : json.keySet()) {
                JsonElement value = json.get(key);
                params.put(key, value.isJsonPrimitive() ? value.getAsString() : value.toString());
            }
        }
        return params;
    }

    /** The raw request body that params() read. */
    static byte[] lastBody(HttpExchange exchange) {
        return (byte[]) exchange.getAttribute("body");
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Sends a reply; a HEAD request gets the headers with the length only. */
    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    static byte[] bytes(String name) {
        try (InputStream in = GameServer.class.getResourceAsStream("/gameserver/" + name)) {
            return readAll(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("missing stand-in data " + name, e);
        }
    }

    static JsonObject read(String name) {
        return JsonParser.parseString(new String(bytes(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
