/*
 * Builds signed GET requests for a remote JSON API and fetches their responses. URIs start from a
 * base address that is cached per package name. That address comes from the app config or, when
 * the config value is empty, from one of two string resources chosen by the debug flag, with
 * "/api" appended. buildApiUri turns key/value pairs into an ordered query ending in api=1.
 * fetchResponse signs the query with a salted SHA-1 of its values, sends it through the shared
 * HTTP client, and returns the body or throws on any status other than 200.
 */
package mobi.dorvaza.format;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.LinkedHashMap;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.network.HttpClientFactory;
import mobi.zenraria.ru.util.TraceLog;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiRequest {

    /**
     * packageName and baseUri form a one-entry cache, so the base is rebuilt only when the method
     * is called with a different package.
     */
    private static String packageName;
    private static Uri baseUri;

    /**
     * One digest shared by all callers; update and digest run while holding its lock, so
     * concurrent signing on several threads does not mix their inputs.
     */
    private static final MessageDigest sha1Digest;

    static {
        try {
            sha1Digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static Uri getBaseUri(Context context) {
        if (packageName == null || !packageName.equals(context.getPackageName())) {
            packageName = context.getPackageName();
            String url = AppConfig.getInstance().getRemoteApiUrl();
            // An empty configured URL falls back to the built-in resource for the current build
            // mode.
            if (TextUtils.isEmpty(url)) {
                url = context.getString(AssistantApplication.DEBUG ? R.string.url_dev : R.string.url_prod);
            }
            baseUri = Uri.parse(url + "/api");
        }
        return baseUri;
    }

    private static Uri.Builder createPathBuilder(Context context, String path) {
        // Strips one leading slash so that "/users" and "users" are appended the same way.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        // The path is appended as already encoded, so callers must escape reserved characters
        // themselves.
        return getBaseUri(context).buildUpon().appendEncodedPath(path);
    }

    public static Uri buildUri(Context context, String path) {
        return createPathBuilder(context, path).build();
    }

    public static Uri buildUri(Context context, String path, Object... parameters) {
        return buildApiUri(context, path, parameters);
    }

    // parameters are alternating key/value pairs; collection and array values are joined with "|"
    public static Uri buildApiUri(Context context, String path, Object ... parameters) {
        // The LinkedHashMap keeps the pairs in the order given, and the signature later hashes the
        // values in that same order.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        if (parameters != null && parameters.length > 0) {
            for (int i = 0; i < parameters.length; i += 2) {
                String key = (String) parameters[i];
                Object value = parameters[i + 1];

                // A null value drops its key entirely.
                if (value == null) {
                    continue;
                }
                if (value instanceof Collection) {
                    value = ((Collection) value).toArray();
                }
                // Collections become arrays here. Null elements are skipped and the rest are
                // joined, so ["a", null, "b"] gives "a|b". An empty array, or one holding only
                // nulls, adds no key.
                if (value instanceof Object[]) {
                    Object[] collection = (Object[]) value;
                    if (collection.length > 0) {
                        StringBuilder valueBuilder = new StringBuilder();
                        for (Object o : collection) {
                            if (o != null) {
                                if (valueBuilder.length() > 0) valueBuilder.append("|");
                                valueBuilder.append(o.toString());
                            }
                        }
                        if (valueBuilder.length() > 0) {
                            params.put(key, valueBuilder.toString());
                        }
                    }
                } else {
                    params.put(key, value.toString());
                }
            }
        }
        // This pair is added last. If the caller already passed "api", put overwrites its value
        // with 1 but keeps its earlier position.
        params.put("api", "1");
        return buildUriWithParams(context, path, params);
    }

    public static Uri buildUriWithParams(Context context, String path, LinkedHashMap<String, String> params) {
        Uri.Builder builder = createPathBuilder(context, path);

        for (String key : params.keySet()) {
            builder = builder.appendQueryParameter(key, params.get(key));
        }
        return builder.build();
    }

    public static String fetchResponse(Uri uri) throws IOException {
        // The signature is computed from the final query, so every parameter change must happen
        // before this call.
        String signedUrl = signUri(uri).toString();
        TraceLog.debug(65536, "Api Request -> " + signedUrl);
        HttpGet request = new HttpGet(signedUrl);

        long startTime = System.currentTimeMillis();
        HttpResponse response = HttpClientFactory.getClient(0).execute(request);
        // The whole body is read before the status check so that it can be logged on failure.
        String responseBody = EntityUtils.toString(response.getEntity());

        TraceLog.debug(65536, "Request complete in " + (System.currentTimeMillis() - startTime) + " ms with Response in " + responseBody.length() + " bytes");
        if (response.getStatusLine().getStatusCode() != 200) {
            TraceLog.debug(65536, "Exception in Response -> " + responseBody);
            TraceLog.debug(65536, "code -> " + response.getStatusLine().getStatusCode());
            // Any status other than 200, including other 2xx codes, raises HttpResponseException
            // carrying that status.
            throw new HttpResponseException(response.getStatusLine().getStatusCode(), "Unexpected status code");
        }
        return responseBody;
    }

    public static JSONObject fetchJsonObject(Uri uri) throws JSONException, IOException {
        String response = fetchResponse(uri);
        // An empty body gives null rather than a parse error, but malformed text that is not empty
        // still throws JSONException.
        return response.length() == 0 ? null : new JSONObject(response);
    }

    public static JSONObject getJson(Uri uri) throws JSONException, IOException {
        return fetchJsonObject(uri);
    }

    public static JSONArray fetchJsonArray(Uri uri) throws JSONException, IOException {
        String response = fetchResponse(uri);
        return response.length() == 0 ? null : new JSONArray(response);
    }

    // rebuilds the uri without any existing "key" parameter and appends a signature of the parameter values as "key"
    private static Uri signUri(Uri uri) {
        LinkedHashMap<String, String> parameters = new LinkedHashMap<>();

        // getQuery returns the decoded query, and the values are encoded again when they are
        // appended below.
        String query = uri.getQuery();
        if (query != null) {
            String[] params = query.split("\\&");
            for (String param : params) {
                String[] split = param.split("=", -1);
                String key = split[0].trim();
                // An existing key parameter is left out so that signing an already signed URI does
                // not hash the old signature.
                if (!"key".equals(key)) {
                    parameters.put(key, split[1].trim());
                }
            }
        }
        // For ?q=tea&api=1, the hashed text is the salt followed by ";tea;1".
        final String key = computeSignature(parameters.values());
        final String uriString = uri.toString();
        int queryStartIndex = uriString.indexOf("?");
        // Everything before "?" is kept, and the query is rebuilt from the map so that its order
        // matches the hashed order.
        Uri.Builder builder = Uri.parse(queryStartIndex != -1 ? uriString.substring(0, queryStartIndex) : uriString).buildUpon();
        for (String paramKey : parameters.keySet()) {
            String paramValue = parameters.get(paramKey);
            builder.appendQueryParameter(paramKey, paramValue);
        }
        builder.appendQueryParameter("key", key);
        return builder.build();
    }

    private static String computeSignature(Collection<String> parameters) {
        // Only values are hashed, each joined after the salt with ";". Renaming a key alone
        // therefore leaves the signature unchanged, but reordering the values changes it.
        StringBuilder keyBuilder = new StringBuilder("YOUR_API_SALT");
        for (String param : parameters) {
            keyBuilder.append(";").append(param);
        }
        byte[] hash;
        synchronized (sha1Digest) {
            // getBytes uses the platform default charset, so non-ASCII values are hashed in that
            // encoding.
            sha1Digest.update(keyBuilder.toString().getBytes());
            hash = sha1Digest.digest();
        }
        BigInteger hexNumber = new BigInteger(1, hash);
        // BigInteger with signum 1 reads the hash as a positive number. toString(16) drops leading
        // zeros, so the hex key can be shorter than 40 characters.
        return hexNumber.toString(16);
    }
}
