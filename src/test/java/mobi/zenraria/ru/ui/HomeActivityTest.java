package mobi.zenraria.ru.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mobi.dorvaza.base.PendingInput;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.util.Prefs;

/** The home screen's jobs, from the launcher on, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private HomeHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void firstStartDownloadsTheAnimationsThenASecondStartGoesStraightHome() throws Exception {
        host = new HomeHost();
        Intent home = host.startup();
        assertEquals("Для анимаций нужно скачать 4.5 КБ. Скачать сейчас?",
                shadowOf(host.prompt).getMessage().toString().replace('\u00a0', ' '));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());

        int dialogs = ShadowDialog.getShownDialogs().size();
        Intent launch = host.core.app.getPackageManager().getLaunchIntentForPackage(host.core.app.getPackageName());
        StartupActivity again = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        Intent second = HomeHost.await(() -> shadowOf(again).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void homeGreetsAndSpeaksTheGreeting() throws Exception {
        host = new HomeHost();
        Intent intent = host.startup();
        // The voice is an in-app purchase, bought here by the test's own call.
        Prefs.setInApp(true);
        Prefs.setSpeechEnabled(true, false);
        HomeActivity home = host.open(intent);
        host.awaitText(home.getString(R.string.acquaintance_internet));
        assertNotNull(home.lastUtterance);
        assertTrue(home.lastUtterance.startsWith("assist:"));
    }

    @Test
    public void typedInputIsAnsweredUnmatchedGoesToTheChatbotAndAnEditedBubbleIsSentAgain() throws Exception {
        host = new HomeHost();
        HomeActivity home = host.start();
        host.type("как дела");
        host.awaitText("\"как дела\"");
        host.awaitText(home.getString(R.string.text_how_are_you));

        host.type("привет катя");
        host.awaitText("Привет! Как дела?");

        ViewGroup bubbles = (ViewGroup) home.conversationFragment.getView().findViewById(R.id.bubbles);
        View asked = null;
        for (int i = 0; i < bubbles.getChildCount() && asked == null; i++) {
            View bubble = bubbles.getChildAt(i).findViewById(R.id.bubble_user);
            if (bubble != null && HomeHost.texts(bubble, new java.util.ArrayList<>()).contains("\"как дела\"")) {
                asked = bubble;
            }
        }
        asked.performClick();
        Intent editor = shadowOf(home).getNextStartedActivityForResult().intent;
        PendingInput input = editor.getParcelableExtra("mobi.dorvaza.intent.extra.PENDING_INPUT");
        Intent edited = new Intent().putExtra("mobi.dorvaza.intent.extra.PENDING_INPUT",
                new PendingInput(input.getUri(), "спасибо"));
        shadowOf(home).receiveResult(editor, Activity.RESULT_OK, edited);
        host.settle(home);
        host.awaitText(home.getString(R.string.text_thanks));
    }
}
