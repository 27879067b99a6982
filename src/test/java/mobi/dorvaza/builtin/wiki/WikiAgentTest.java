package mobi.dorvaza.builtin.wiki;

import static org.junit.Assert.assertEquals;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.client.content.Bubble;
import mobi.dorvaza.client.content.BubbleActionListener;
import mobi.dorvaza.client.content.IBubbleList;
import mobi.dorvaza.core.CoreHost;
import mobi.dorvaza.format.ApiRequest;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class WikiAgentTest {
    private GameServer server;
    private CoreHost host;

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        AppConfig.getInstance().setRemoteApiUrl(server.getBaseUrl() + "/data");
        // ApiRequest keeps the API base of its first call for the process
        ReflectionHelpers.setStaticField(ApiRequest.class, "packageName", null);
        host = new CoreHost(WikiAgent.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The answers to the phrase: the result and, after it, the search bubble. */
    private Response ask(String text, int answers) throws InterruptedException {
        int count = host.responses.size();
        host.say(text);
        return host.awaitResponses(count + answers);
    }

    private String title(RemoteViews card) {
        return ((TextView) card.apply(host.app, null).findViewById(R.id.wiki_title)).getText().toString();
    }

    @Test
    public void articleCardListWithItsRowsAndSearchBubbleWithoutHits() throws Exception {
        ask("что такое радуга", 2);
        Response card = host.responses.get(host.responses.size() - 2).second;
        assertEquals("Радуга", title((RemoteViews) ((Utterance) card.getPayload()).getValue()));

        ask("что такое река", 2);
        Response list = host.responses.get(host.responses.size() - 2).second;
        Bubble bubble = ((Utterance) list.getPayload()).getValue();
        bubble.setUri(list.getUri());
        Intent bind = bubble.resolveListIntent();
        IBubbleList rows = (IBubbleList) Robolectric.buildService(WikiAgent.class, bind).create().get().onBind(bind);
        assertEquals(2, rows.getCount());
        Bubble row = rows.getBubble(0);
        row.setUri(list.getUri());
        row.setActionListener(new BubbleActionListener() {
            @Override
            public void sendRequest(PendingRequest request) {
                host.core.sendRequest(request);
            }

            @Override
            public void startIntent(PendingIntent intent, Intent original) {
            }
        });
        int count = host.responses.size();
        row.createView(host.app, new FrameLayout(host.app)).performClick();
        assertEquals("Волга", title((RemoteViews) ((Utterance) host.awaitResponses(count + 1).getPayload()).getValue()));

        Object[] none = ask("что такое абракадабра", 1).getPayload();
        assertEquals(host.app.getString(R.string.bubble_search), ((Utterance) none[1]).getText().toString());

        server.stop();
        Utterance dead = ask("что такое радуга", 1).getPayload();
        assertEquals(host.app.getString(R.string.bubble_search), dead.getText().toString());
    }
}
