package mobi.zenraria.ru.builtin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.content.Utterance;
import mobi.dorvaza.core.CoreHost;
import mobi.zenraria.ru.builtin.catchall.CatchAllAgent;
import mobi.zenraria.ru.builtin.feature.FeatureAgent;
import mobi.zenraria.ru.builtin.skills.SkillAgent;
import mobi.zenraria.ru.builtin.text.TextAgent;
import mobi.zenraria.ru.controller.AppConfig;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.server.GameServer;
import mobi.zenraria.ru.util.ChatbotClient;
import mobi.zenraria.ru.util.Prefs;

/** The app's own agents, reached through the dispatcher by their module phrases. */
@RunWith(RobolectricTestRunner.class)
public class AppAgentsTest {

    /** The reply to the input, waiting for an agent that answers from its own thread. */
    private static Response answer(CoreHost host, String text) throws InterruptedException {
        int count = host.responses.size();
        host.say(text);
        for (int i = 0; i < 100 && host.responses.size() == count; i++) {
            Thread.sleep(50);
            host.settle();
        }
        return host.responses.get(host.responses.size() - 1).second;
    }

    @Test
    public void anUnmatchedPhraseGoesThroughCatchAllToTheChatbot() throws Exception {
        GameServer server = GameServer.start();
        try {
            AppConfig.getInstance().setChatbotUrl(server.getBaseUrl() + "/chatbot");
            ChatbotClient.deactivate();
            int mood = RolloutGate.getInstance().getValue();
            CoreHost host = new CoreHost(TextAgent.class, CatchAllAgent.class);

            Utterance reply = answer(host, "привет катя").getPayload();
            assertEquals("Привет! Как дела?", reply.getValue());
            assertEquals(mood + 1, RolloutGate.getInstance().getValue());
            assertEquals("mobi.zenraria.ru.ACTION_MOOD_UPDATE",
                    shadowOf(host.app).getBroadcastIntents().get(0).getAction());
            // A phrase of a module still goes to its own agent.
            assertEquals(host.app.getString(mobi.zenraria.game.android.ru.R.string.text_hello),
                    answer(host, "привет").getPayload().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void featureAndSkillPhrasesOpenScreensAndSwitchTheVoice() throws Exception {
        CoreHost host = new CoreHost(FeatureAgent.class, SkillAgent.class);

        assertEquals("Открываю кошелёк.", answer(host, "открой кошелек").getPayload().toString());
        Intent wallet = shadowOf(host.app).getNextStartedActivity();
        assertEquals("mobi.zenraria.ru.ui.ACTION_OPEN_FRAGMENT", wallet.getAction());
        assertEquals("TAG_WALLET_FRAGMENT", wallet.getStringExtra("mobi.zenraria.ru.ui.EXTRA_FRAGMENT_TAG"));

        Prefs.setSpeechEnabled(true, false);
        answer(host, "выключи голос");
        assertFalse(Prefs.isSpeechEnabled());
        Prefs.setInApp(true);
        assertEquals("Голос включён.", answer(host, "включи голос").getPayload().toString());
        assertTrue(Prefs.isSpeechEnabled());

        answer(host, "что ты умеешь");
        List<Intent> broadcasts = shadowOf(host.app).getBroadcastIntents();
        assertEquals("mobi.zenraria.ru.ui.ACTION_OPEN_SHORTCUTS", broadcasts.get(broadcasts.size() - 1).getAction());
    }
}
