/*
 * Feeds config XML to ConfigParser and through ConfigFetchTask, checking the fields read, the
 * defaults and errors, and what ends up in AppConfig and Prefs. The fetch test serves the same XML
 * from a local HttpServer and points the version-check preference at it before running the task.
 */
package mobi.zenraria.ru.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import mobi.zenraria.ru.config.ConfigData;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.task.ConfigFetchTask;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The config XML: what the parser reads, and how ConfigFetchTask applies it to AppConfig.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {

    /**
     * The two %d fill versionCode and minVersionCode, in that order; oldVersions lists codes 1 and
     * 3, so which of them are kept depends on the first value.
     */
    private static final String CONFIG = "<config>"
            + "<apiServerUrl>http://127.0.0.1:1/api/</apiServerUrl>"
            + "<vkontakteAppId>42</vkontakteAppId>"
            + "<versionCode>%d</versionCode><versionName>2.0</versionName>"
            + "<minVersionCode>%d</minVersionCode>"
            + "<oldVersions><version versionCode=\"1\"/><version versionCode=\"3\"><versionName>3.0</versionName></version></oldVersions>"
            + "<messages><message id=\"m1\"><titleText>Привет</titleText><dateFrom>2026-01-02T03:04:05</dateFrom>"
            + "<notificationType>popup</notificationType></message></messages>"
            + "<chatbotUrl>http://127.0.0.1:1/chatbot</chatbotUrl>"
            + "<energy coolTime=\"45\"/>"
            + "</config>";

    private static ConfigData parse(String xml) {
        // Parses from an in-memory UTF-8 stream, so the Cyrillic title keeps its characters.
        return new ConfigParser("unused").parseConfig(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), 0);
    }

    @Test
    public void readsTheValuesAndKeepsOnlyNewerOldVersions() {
        // Version code 2 and minimum 1: old version 1 is not newer than 2 and is dropped, while 3
        // is kept.
        ConfigData config = parse(String.format(CONFIG, 2, 1));
        assertEquals("http://127.0.0.1:1/api/", config.apiServerUrl);
        assertEquals("42", config.vkontakteAppId);
        assertEquals(2, config.versionInfo.versionCode);
        assertEquals(1, config.minVersionCode);
        // The energy value is read from the coolTime attribute.
        assertEquals(45, config.energy);
        assertEquals(1, config.oldVersions.size());
        assertEquals(3, config.oldVersions.get(0).versionCode);
        assertEquals(1, config.messages.size());
        assertTrue(config.messages.get(0).toString(), config.messages.get(0).toString().contains("Привет"));

        // An energy element without coolTime falls back to 30.
        assertEquals(30, parse("<config><energy/></config>").energy);
        // Under a root other than config, the URL element is not read.
        assertNull(parse("<other><apiServerUrl>x</apiServerUrl></other>").apiServerUrl);
        try {
            // An unclosed root comes out as an AppException of type 5 rather than a raw parser
            // exception.
            parse("<config>");
            fail();
        } catch (AppException e) {
            assertEquals(5, e.getType());
        }
    }

    @Test
    public void fetchAppliesTheConfig() throws Exception {
        final String xml = String.format(CONFIG, 2, 1);
        // Port 0 lets the system choose a free port, read back through getAddress for the
        // preference URL; the single context at / answers every path with the same XML.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        try {
            Prefs.setPreference(AppConfig.VERSION_CHECK_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/config.xml");
            // The assertions read AppConfig right after execute(), so in this test the fetch and
            // its apply have finished by the time execute returns.
            new ConfigFetchTask().execute();
            AppConfig config = AppConfig.getInstance();
            assertEquals("http://127.0.0.1:1/api/", config.getApiServerUrl());
            assertEquals("http://127.0.0.1:1/chatbot", config.getChatbotUrl());
            assertEquals("42", config.getAppId());
            assertEquals(45, config.getEnergyCooldownTime());
            // With version code 2 and minimum 1, the update status is 1.
            assertEquals(1, config.checkUpdateStatus());
            // A successful fetch records a last-check date above 0.
            assertTrue(Prefs.getLastConfigCheckDate() > 0);
        } finally {
            // stop(0) closes the server at once, even after a failed assertion.
            server.stop(0);
        }
    }
}
