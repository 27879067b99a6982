/*
 * Stand-in for the VK API (methods groups.join, photos.getWallUploadServer, photos.saveWallPhoto,
 * wall.post, and the photo upload server), served by GameServer under /vk/. It answers from
 * stubs/resources/gameserver/vk.json and keeps each access token's groups, photos and posts.
 */
package mobi.zenraria.ru.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VkApi {

    /** The VK error: error_code and error_msg, with the captcha to solve for error 14. */
    static class VkError extends RuntimeException {
        final int code;
        String captchaSid;

        VkError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One VK user, known by its access token. */
    public static class Account {
        String id;
        final Set<String> groups = new HashSet<>();
        final Map<String, String> captchas = new HashMap<>(); // captcha sid to group id
        final Map<String, byte[]> uploads = new HashMap<>(); // upload id to photo bytes
        final List<byte[]> photos = new ArrayList<>(); // saved wall photos; pid = index + 1
        public final List<JsonObject> posts = new ArrayList<>();
    }

    private final GameServer server;
    private final JsonObject data = GameServer.read("vk.json");
    public final Map<String, Account> accounts = new HashMap<>();

    VkApi(GameServer server) {
        this.server = server;
    }

    synchronized void handle(HttpExchange exchange, String path) throws IOException {
        Map<String, String> params = GameServer.params(exchange);
        JsonObject reply = new JsonObject();
        try {
            if (path.equals("upload")) {
                // The upload server answers bare JSON, without the "response" wrapper.
                reply = upload(exchange, params.get("uid"));
            } else if (path.startsWith("method/")) {
                String token = params.get("access_token");
                if (token == null || token.isEmpty()) throw new VkError(5, "User authorization failed: no access_token passed.");
                // Any non-empty token is taken and gets a new account, where VK answers error 5
                // for a token it did not issue.
                Account account = accounts.computeIfAbsent(token, t -> new Account());
                if (account.id == null) account.id = String.valueOf(5000 + accounts.size());
                reply.add("response", method(account, path.substring(7), params));
            } else {
                throw new VkError(3, "Unknown method passed");
            }
        } catch (VkError e) {
            JsonObject error = new JsonObject();
            error.addProperty("error_code", e.code);
            error.addProperty("error_msg", e.getMessage());
            if (e.captchaSid != null) {
                error.addProperty("captcha_sid", e.captchaSid);
                error.addProperty("captcha_img", server.fileUrl(data.get("captchaImage").getAsString()) + "?sid=" + e.captchaSid);
            }
            JsonArray requestParams = new JsonArray();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey().equals("access_token")) continue;
                JsonObject param = new JsonObject();
                param.addProperty("key", entry.getKey());
                param.addProperty("value", entry.getValue());
                requestParams.add(param);
            }
            error.add("request_params", requestParams);
            reply = new JsonObject();
            reply.add("error", error);
        }
        GameServer.send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonElement method(Account account, String method, Map<String, String> params) {
        switch (method) {
            case "groups.join": {
                String gid = required(params, "gid");
                JsonObject group = data.getAsJsonObject("groups").getAsJsonObject(gid);
                if (group == null) throw new VkError(125, "Invalid group id");
                // Joining asks for a captcha first; the answer must name the captcha given.
                if (!account.groups.contains(gid)) {
                    String sid = params.get("captcha_sid");
                    boolean solved = sid != null && gid.equals(account.captchas.get(sid))
                            && group.get("captchaKey").getAsString().equalsIgnoreCase(params.get("captcha_key"));
                    if (!solved) {
                        VkError error = new VkError(14, "Captcha needed");
                        error.captchaSid = String.valueOf(100 + account.captchas.size());
                        account.captchas.put(error.captchaSid, gid);
                        throw error;
                    }
                    account.captchas.remove(sid);
                    account.groups.add(gid);
                }
                return new com.google.gson.JsonPrimitive(1);
            }
            case "photos.getWallUploadServer": {
                JsonObject reply = new JsonObject();
                // The reply holds only upload_url and group_id is ignored, where VK also returns
                // the album and user ids and can give a group's upload server.
                reply.addProperty("upload_url", server.getBaseUrl() + "/vk/upload?uid=" + account.id);
                return reply;
            }
            case "photos.saveWallPhoto": {
                byte[] photo = account.uploads.get(required(params, "photo"));
                if (photo == null || !hash(photo).equals(params.get("hash"))) {
                    throw new VkError(100, "One of the parameters specified was missing or invalid: photo");
                }
                account.uploads.remove(params.get("photo"));
                account.photos.add(photo);
                JsonObject saved = new JsonObject();
                saved.addProperty("pid", String.valueOf(account.photos.size()));
                saved.addProperty("aid", "-14");
                saved.addProperty("owner_id", account.id);
                saved.addProperty("text", "");
                saved.addProperty("created", System.currentTimeMillis() / 1000);
                JsonArray list = new JsonArray();
                list.add(saved);
                return list;
            }
            case "wall.post": {
                // owner_id must be this account's own id, so posts to a group or another wall are
                // refused; VK takes the current user when owner_id is left out.
                if (!account.id.equals(params.get("owner_id"))) throw new VkError(214, "Access to adding post denied");
                String attachment = required(params, "attachment").split(",")[0];
                String prefix = "photo" + account.id + "_";
                // Only a first attachment naming a photo saved through this stub passes, so a post
                // with only a message or another attachment type fails, which VK would accept.
                int pid = attachment.startsWith(prefix) ? Integer.parseInt(attachment.substring(prefix.length())) : 0;
                if (pid < 1 || pid > account.photos.size()) throw new VkError(100, "One of the parameters specified was missing or invalid: attachment");
                JsonObject post = new JsonObject();
                post.addProperty("message", params.get("message"));
                post.addProperty("attachments", params.get("attachment"));
                account.posts.add(post);
                JsonObject reply = new JsonObject();
                reply.addProperty("post_id", account.posts.size());
                return reply;
            }
            default:
                throw new VkError(3, "Unknown method passed");
        }
    }

    /** The multipart POST of the "photo" part to the upload URL. */
    private JsonObject upload(HttpExchange exchange, String uid) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Account account = null;
        for (Account a : accounts.values()) if (a.id.equals(uid)) account = a;
        if (account == null || type == null || !type.contains("boundary=")) throw new VkError(100, "bad upload");
        // The body was read by params(); the multipart parts are taken from the raw bytes kept there.
        byte[] photo = part(GameServer.lastBody(exchange), type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), "photo");
        if (photo == null) throw new VkError(100, "no photo part");
        String id = String.valueOf(account.uploads.size() + account.photos.size() + 1);
        account.uploads.put(id, photo);
        JsonObject reply = new JsonObject();
        reply.addProperty("server", "1");
        reply.addProperty("photo", id);
        reply.addProperty("hash", hash(photo));
        return reply;
    }

    /** The content of the part with that name, from a multipart/form-data body. */
    private static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd > 0 && part.substring(0, headerEnd).contains("name=\"" + name + "\"")) {
                String content = part.substring(headerEnd + 4);
                if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
                return content.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    private static String required(Map<String, String> params, String key) {
        String value = params.get(key);
        if (value == null || value.isEmpty()) throw new VkError(100, "One of the parameters specified was missing or invalid: " + key);
        return value;
    }

    private static String hash(byte[] bytes) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
