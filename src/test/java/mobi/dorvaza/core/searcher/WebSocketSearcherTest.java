/*
 * Runs a local WebSocket server acting as a remote searcher, then checks that a pattern pointing
 * at that server gets the server's marks into a grammar match. The test builds a module schema
 * whose global City pattern names the server's ws uri. It compiles that pattern and a rule using
 * $City through PatternBuilder with the SearcherManager, then passes a parsed phrase through
 * searchAll before matching. Frames in both directions carry gzip-compressed JSON of a Markup. The
 * server must be bound and its type set before searchAll runs, and tearDown disconnects the
 * searchers before stopping the server.
 */
package mobi.dorvaza.core.searcher;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

import mobi.dorvaza.base.ResId;
import mobi.dorvaza.core.pattern.PatternBuilder;
import mobi.dorvaza.core.pattern.PatternSchema;
import mobi.dorvaza.core.pattern.PatternSettings;
import mobi.dorvaza.core.pattern.PatternSpec;
import mobi.dorvaza.core.util.GzipUtil;
import mobi.dorvaza.spl.matcher.impl.Grammar;
import mobi.dorvaza.spl.matcher.impl.Markup;
import mobi.dorvaza.spl.matcher.strategy.MarkupEntry;
import mobi.dorvaza.spl.matcher.strategy.MarkupParser;
import mobi.dorvaza.spl.matcher.strategy.MatchResult;

@RunWith(RobolectricTestRunner.class)
public class WebSocketSearcherTest {

    /** Marks each word it knows as a City, with the city's id as the value. */
    static class CityServer extends WebSocketServer {
        CityServer() {
            // Port 0 lets the system pick a free port, read back through getPort after start.
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            try {
                byte[] data = new byte[message.remaining()];
                message.get(data);
                String json = new String(GzipUtil.decompress(data), "UTF-8");
                if (!json.startsWith("{")) {
                    return; // the client's DISCONNECT
                }
                Markup markup = Markup.GSON.fromJson(json, Markup.class);
                // Only the exact lowercase form "москве" is looked up; a hit adds one mark of this
                // server's type at that word's index, spanning one word, with the JSON as its
                // value.
                int index = Arrays.asList(markup.words).indexOf("москве");
                if (index >= 0) {
                    markup.addMark(new Markup.Mark(type, index, 1, 0, "{\"id\":524901}"));
                }
                conn.send(GzipUtil.compress(Markup.GSON.toJson(markup).getBytes("UTF-8")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * Mark type for added marks; the test sets it before any message can arrive.
         */
        String type;

        /**
         * The remaining callbacks are no-ops: only binary frames take part in the exchange.
         */
        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) { }
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) { }
        @Override public void onMessage(WebSocket conn, String message) { }
        @Override public void onError(WebSocket conn, Exception ex) { }
        @Override public void onStart() { }
    }

    private final CityServer server = new CityServer();
    private SearcherManager searchers;

    @After
    public void tearDown() throws Exception {
        // The searchers close their connections first, then the server is given up to 1000 ms to
        // stop.
        searchers.disconnectAll();
        server.stop(1000);
    }

    @Test
    public void patternNamingWebSocketSearcherGetsItsMarks() throws Exception {
        server.start();
        // start binds on another thread, so the test polls until a real port is known, since the
        // uris below need it.
        while (server.getPort() <= 0) {
            Thread.sleep(10);
        }
        String uri = "ws://127.0.0.1:" + server.getPort() + "/search/City";
        // The mark type is the same host, port and path as the ws uri, under the searcher scheme.
        server.type = "searcher://127.0.0.1:" + server.getPort() + "/search/City";
        Context context = RuntimeEnvironment.getApplication();
        String pkg = context.getPackageName();
        searchers = new SearcherManager(
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        // A module with a pattern City served by the searcher and a command using it.
        PatternSchema schema = new PatternSchema(new ResId(pkg, 1), pkg + ":xml/mod_weather");
        // The City pattern has no text of its own, only the server uri, and is made global.
        PatternSpec city = new PatternSpec(new ResId(pkg, -1), "City", null, uri, false);
        city.global = true;
        schema.patterns.add(city);
        PatternSettings command = new PatternSettings(schema.id, new ResId(pkg, 2));
        PatternSpec rule = new PatternSpec(new ResId(pkg, -2), null, "погода в $City", null, false);
        PatternBuilder builder = new PatternBuilder(context, schema, searchers);
        Grammar grammar = new Grammar(true, false, false);
        // The token goes in before the rule that references it, and build comes after both.
        grammar.addToken(builder.buildTokens(city));
        grammar.addRule(builder.buildPattern(rule, command));
        grammar.build();

        // The phrase is parsed as Russian, sent to every searcher, and comes back with the
        // server's marks merged in.
        Markup markup = searchers.searchAll(MarkupParser.parseMarkup("погода в москве", "ru"));
        MatchResult result = MarkupParser.matchMarkup(markup, grammar, new HashMap<String, String>());
        MarkupEntry entry = result.markups.get("City").get(0);
        // The City entry carries exactly the JSON string the server attached.
        assertEquals("{\"id\":524901}", entry.value.getAsString());
    }
}
