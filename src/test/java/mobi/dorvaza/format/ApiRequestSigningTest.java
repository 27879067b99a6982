/*
 * Checks ApiRequest's uri building and signing against a local HTTP server that records the last
 * path and query and answers a fixed JSON body. The single test builds a search request, adds a
 * stale key, fetches it, and compares the recorded query with the expected parameters and SHA-1
 * signature.
 */
package mobi.dorvaza.format;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import mobi.zenraria.ru.controller.AppConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Remote API requests: built on the configured host, signed with a "key" over the parameter values.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestSigningTest {

    private String lastQuery;

    /**
     * Renders the digest as lowercase hex through BigInteger, which drops leading zeros, so the
     * assertion expects the signer to render the digest the same way.
     */
    private static String sha1(String text) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
        return new BigInteger(1, hash).toString(16);
    }

    @Test
    public void requestIsSignedOverItsValuesAndAnOldKeyIsReplaced() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The raw query keeps percent-encoding, which is why the expected query passes "кот"
            // through Uri.encode.
            lastQuery = exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery();
            byte[] bytes = "{\"ok\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            // AppConfig is a process-wide instance, so this host stays set for anything that runs
            // later in the same process.
            AppConfig.getInstance().setRemoteApiUrl("http://127.0.0.1:" + server.getAddress().getPort());
            Context context = RuntimeEnvironment.getApplication();

            // Arguments after the method name are name/value pairs; "id" has a null value and is
            // left out of both the query and the signature.
            Uri uri = ApiRequest.buildUri(context, "search", "query", "кот", "id", null, "v", 3);
            // The stale key=old is not signed and does not appear in the recorded query; a fresh
            // key takes its place.
            JSONObject json = ApiRequest.getJson(uri.buildUpon().appendQueryParameter("key", "old").build());

            assertEquals(1, json.getInt("ok"));
            // The signed text is a fixed leading value, then "кот", 3 and the api value 1, joined
            // by ";" in query order.
            String values = "YOUR_API_SALT;кот;3;1";
            assertEquals("/api/search?query=" + Uri.encode("кот") + "&v=3&api=1&key=" + sha1(values), lastQuery);
        } finally {
            // The server is stopped in finally so its port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
