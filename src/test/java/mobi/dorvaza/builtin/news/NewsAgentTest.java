/*
 * Tests the news agent's bubble and the list behind it. A topic phrase yields an Utterance whose
 * value is a Bubble, and that Bubble resolves a list intent. The agent is built as a service and
 * bound with that intent, and its BubbleListAdapter gives rows that render and open their links
 * through an action listener. Without a topic the general headlines are spoken, and without an
 * active network the answer is the network error string.
 */
package mobi.dorvaza.builtin.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.builtin.StandIns;
import mobi.dorvaza.client.content.Bubble;
import mobi.dorvaza.client.content.BubbleActionListener;
import mobi.dorvaza.client.content.BubbleListAdapter;
import mobi.dorvaza.core.CoreHost;
import mobi.zenraria.game.android.ru.R;

@RunWith(RobolectricTestRunner.class)
public class NewsAgentTest {

    @Test
    public void newsOfATopicGiveABubbleWhoseListRowsOpenTheirLinksAndNoTopicGivesTheGeneralNews() throws Exception {
        StandIns.start();
        CoreHost host = new CoreHost(NewsAgent.class);
        List<Response> responses = host.say("новости спорта", 1);
        Utterance utterance = (Utterance) responses.get(0).getPayload();
        assertEquals("Зенит обыграл Спартак", utterance.getText().toString());

        // The list binding and the row, as the conversation screen makes and shows them.
        Bubble bubble = utterance.getValue();
        // The bubble is given the response's URI before it resolves its list intent, and the row
        // below gets the same URI before it is rendered.
        bubble.setUri(responses.get(0).getUri());
        Intent list = bubble.resolveListIntent();
        // The agent runs as a Robolectric service created with the list intent, and onBind with
        // that intent returns the adapter.
        NewsAgent agent = Robolectric.buildService(NewsAgent.class, list).create().get();
        BubbleListAdapter adapter = (BubbleListAdapter) agent.onBind(list);
        assertEquals(1, adapter.getCount());
        Bubble row = adapter.getBubble(0);
        row.setUri(responses.get(0).getUri());
        final List<Intent> started = new ArrayList<>();
        // The listener ignores requests and records the original intent of each startIntent call,
        // so the click's link can be read from started.
        row.setActionListener(new BubbleActionListener() {
            @Override public void sendRequest(PendingRequest request) { }
            @Override public void startIntent(PendingIntent intent, Intent original) {
                started.add(original);
            }
        });
        View view = row.createView(host.app, new FrameLayout(host.app));
        assertEquals("Зенит обыграл Спартак", ((TextView) view.findViewById(R.id.news_title)).getText().toString());
        view.performClick();
        // The row click goes through startIntent, so its link is the first recorded intent.
        assertEquals("http://news.example/3", started.get(0).getDataString());

        // Without a topic the news are the general ones.
        assertEquals("В городе открылся новый парк. Метро продлит работу в праздники",
                ((Utterance) host.say("новости", 1).get(0).getPayload()).getText().toString());
    }

    @Test
    public void withoutANetworkTheNewsAnswerIsTheNetworkError() throws Exception {
        StandIns.start();
        CoreHost host = new CoreHost(NewsAgent.class);
        // A null active network info leaves the device with no connection, which the agent answers
        // with the network error string.
        shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(host.app.getString(R.string.bubble_error_network),
                host.say("новости", 1).get(0).getPayload().toString());
    }
}
