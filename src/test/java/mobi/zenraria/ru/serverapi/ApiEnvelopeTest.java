/*
 * Runs the API request classes against an HTTP server in the JVM that logs each request as method,
 * URI and body and answers with whatever status and reply the test has set. Each request decodes
 * one envelope: data gives the result, hud and awards go to the stored profile and a broadcast,
 * error becomes an AppException. The tests check the request lines, how envelope fields land in
 * models, and the AppException type for each failure: 12 for an error envelope, 5 for data that
 * fails to parse, 2 for an HTTP 500, 1 when nothing answers. A 401 also clears the session's
 * access token.
 */
package mobi.zenraria.ru.serverapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.serverapi.model.Promotion;
import mobi.zenraria.ru.serverapi.model.Reward;
import mobi.zenraria.ru.task.LoadSettingsTask;
import mobi.zenraria.ru.util.AppException;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The game API envelope (data, hud, awards, error), how requests are built, and the AppException
 * each failure gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiEnvelopeTest {

    private HttpServer server;
    private int status;
    private String reply;
    private final List<String> requests = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the API URL is built below from the port
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8);
            // The handler runs on the server's thread and has finished before call() returns, so
            // requests can be read right after a call.
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            // reply and status are read when each request arrives, so a test sets them before the
            // call it means them for; status starts at 200 each test.
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        status = 200;
        AppConfig.getInstance().setApiServerUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api/");
        // Every request except login carries this token as a query parameter, as the request lines
        // show.
        SessionManager.getInstance().setAccessToken("T1");
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void dataHudAndAwardsAreRead() {
        // The hud values are read back from this profile row after the call.
        ProfileTable.insertProfile(new Promotion());
        reply = "{\"awards\":[{\"coins\":5,\"exp\":6,\"sp\":7,\"levelup\":1}],"
                + "\"data\":{\"itemsAvailable\":2,\"energy\":3},"
                + "\"hud\":{\"coins\":90,\"sp\":4,\"exp\":{\"current\":30,\"next\":100,\"level\":2,\"awardSp\":1}}}";

        Reward reward = new MarketUseRequest("rose").call();

        // The alias goes as a JSON body of a POST, the token in the query string.
        assertEquals("POST /api/market/use?token=T1 {\"alias\":\"rose\"}", requests.get(0));
        // getCount() gets data.energy, 3, and the first item's getPeriod() gets the award's 5
        // coins.
        assertEquals(3, reward.getCount());
        assertEquals(5, reward.getItems().get(0).getPeriod());
        Promotion profile = ProfileTable.getProfile();
        // The hud's coins, 90, and exp.level, 2, come back as getStartDay and getSortOrder of the
        // stored profile.
        assertEquals(90, profile.getStartDay());
        assertEquals(2, profile.getSortOrder());
        boolean awardsSent = false;
        // The loop keeps the outcome for the last ACTION_AWARDS broadcast, which must carry the
        // award's 5 coins.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("mobi.zenraria.ru.ACTION_AWARDS".equals(intent.getAction())) {
                awardsSent = intent.getIntExtra("mobi.zenraria.ru.EXTRA_COINS", 0) == 5;
            }
        }
        assertTrue(awardsSent);
    }

    @Test
    public void getParamsAreSortedAndLoginHasNoToken() {
        reply = "{\"data\":[]}";
        new SvListRequest(new ArrayList<>(List.of("nuance"))).call();
        // The query parameters come out in name order, engines then method then token.
        assertTrue(requests.get(0), requests.get(0).startsWith("GET /api/product/sv-list?engines=nuance&method=GOOGLE&token=T1 "));

        reply = "{\"data\":{\"status\":\"ok\",\"token\":\"T2\"}}";
        // The login reply's token is read through getImageUrl, and the login request line has no
        // token parameter.
        assertEquals("T2", new LoginRequest().call().getImageUrl());
        assertFalse(requests.get(1), requests.get(1).contains("token="));
    }

    @Test
    public void errorEnvelopeGivesTypeTwelveWithTheServerStatus() {
        // An error object gives type 12 even though data is present; status and message come from
        // error.type and error.message.
        reply = "{\"error\":{\"type\":\"NOT_ENOUGH_MONEY\",\"message\":\"Мало монет\"},\"data\":{}}";
        try {
            new MarketUseRequest("rose").call();
            fail();
        } catch (AppException e) {
            assertEquals(12, e.getType());
            assertEquals("NOT_ENOUGH_MONEY", e.getStatus());
            assertEquals("Мало монет", e.getMessage());
            assertFalse(e.isAuthError());
        }
    }

    @Test
    public void transportAndParseFailuresHaveTheirTypes() {
        // itemsAvailable is a string that cannot be read as a number, giving type 5.
        reply = "{\"data\":{\"itemsAvailable\":\"many\"}}";
        assertEquals(5, typeOf(new MarketUseRequest("rose")));

        status = 500;
        reply = "{}";
        assertEquals(2, typeOf(new MarketUseRequest("rose")));

        // With the server stopped the connection fails, giving type 1.
        server.stop(0);
        assertEquals(1, typeOf(new MarketUseRequest("rose")));
    }

    @Test
    public void authErrorDropsTheToken() {
        // The 401 comes through LoadSettingsTask; the exception keeps the code and marks an auth
        // error, and the token is cleared.
        status = 401;
        reply = "{}";
        try {
            new LoadSettingsTask().call();
            fail();
        } catch (AppException e) {
            assertEquals(401, e.getCode());
            assertTrue(e.isAuthError());
        }
        assertNull(SessionManager.getInstance().getAccessToken());
    }

    /**
     * Returns the AppException type, or -1 when the call succeeds.
     */
    private static int typeOf(MarketUseRequest request) {
        try {
            request.call();
            return -1;
        } catch (AppException e) {
            return e.getType();
        }
    }
}
