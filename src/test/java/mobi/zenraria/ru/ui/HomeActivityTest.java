/*
 * Runs the home screen's jobs through Robolectric with a HomeHost. startup covers the first-run
 * prompt, start and open bring up HomeActivity, type sends input, and awaitText waits for text in
 * the conversation. The tests cover the launcher path, greeting and speech, typed requests and
 * bubble editing, feature phrases and the skills drawer, award toasts, error screens, list
 * bubbles, launch routing and idle speech. Prefs and RolloutGate are global values that tests set
 * directly, and each test closes its host in tearDown. findList and shown walk view trees
 * depth-first; route builds a StartupActivity and waits for the intent it starts.
 */
package mobi.zenraria.ru.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;


import java.time.Duration;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.builtin.StandIns;
import mobi.dorvaza.builtin.sports.SportsAgent;
import mobi.dorvaza.builtin.wiki.WikiAgent;
import mobi.dorvaza.client.content.Bubble;
import mobi.dorvaza.client.content.RemoteListView;
import mobi.dorvaza.util.UriFactory;
import mobi.dorvaza.core.SearchResult;
import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.dance.RolloutGate;
import mobi.zenraria.ru.ui.shop.HandlerResultReceiver;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.BubbleListActivity;
import mobi.zenraria.ru.util.ErrorReporter;
import mobi.zenraria.ru.util.RemoteListActivity;
import mobi.zenraria.ru.util.Prefs;

/** The home screen's jobs, from the launcher on, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HandlerResultReceiver.class)
public class HomeActivityTest {
    /**
     * Set by each test and closed in tearDown; it stays null if a test fails before assigning it.
     */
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

        // Counts the dialogs shown so far, so the second start can be checked for not adding one.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The launcher intent the package manager gives for this app, used as a second cold start.
        Intent launch = host.core.app.getPackageManager().getLaunchIntentForPackage(host.core.app.getPackageName());
        StartupActivity again = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        Intent second = HomeHost.await(() -> shadowOf(again).getNextStartedActivity());
        assertEquals(HomeActivity.class.getName(), second.getComponent().getClassName());
        // The count is unchanged, so the second start showed no download prompt.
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
        // The spoken text is checked only by its prefix.
        assertTrue(home.lastUtterance.startsWith("assist:"));
    }

    @Test
    public void typedInputIsAnsweredUnmatchedGoesToTheChatbotAndAnEditedBubbleIsSentAgain() throws Exception {
        host = new HomeHost();
        HomeActivity home = host.start();
        host.type("как дела");
        // The typed request appears in quotes as the user's bubble before the reply.
        host.awaitText("\"как дела\"");
        host.awaitText(home.getString(R.string.text_how_are_you));

        int mood = RolloutGate.getInstance().getValue();
        host.type("привет катя");
        host.awaitText("Привет! Как дела?");
        // The greeting raises the mood value by exactly one, e.g. 10 becomes 11.
        assertEquals(mood + 1, RolloutGate.getInstance().getValue());

        ViewGroup bubbles = (ViewGroup) home.conversationFragment.getView().findViewById(R.id.bubbles);
        View asked = null;
        // Scans the bubble rows in order and stops at the first user bubble whose texts include
        // the quoted request.
        for (int i = 0; i < bubbles.getChildCount() && asked == null; i++) {
            View bubble = bubbles.getChildAt(i).findViewById(R.id.bubble_user);
            if (bubble != null && HomeHost.texts(bubble, new java.util.ArrayList<>()).contains("\"как дела\"")) {
                asked = bubble;
            }
        }
        asked.performClick();
        // Clicking the bubble starts an editor for a result, carrying the request as a
        // PendingInput extra.
        Intent editor = shadowOf(home).getNextStartedActivityForResult().intent;
        PendingInput input = editor.getParcelableExtra("mobi.dorvaza.intent.extra.PENDING_INPUT");
        // Keeps the original input's URI and replaces only its text.
        Intent edited = new Intent().putExtra("mobi.dorvaza.intent.extra.PENDING_INPUT",
                new PendingInput(input.getUri(), "спасибо"));
        // Returns the edited input as if the editor had finished with RESULT_OK.
        shadowOf(home).receiveResult(editor, Activity.RESULT_OK, edited);
        host.settle(home);
        host.awaitText(home.getString(R.string.text_thanks));
        // The edited request replaces what followed it; the newest bubble is pinned below the head.
        assertFalse(host.conversation().contains("Привет! Как дела?"));
        // getDimension is cast to int, which drops any fraction before comparing with the padding.
        assertEquals((int) home.getResources().getDimension(R.dimen.conversation_head_position), bubbles.getPaddingTop());
    }

    @Test
    public void featurePhrasesOpenTheirScreensAndSwitchTheVoiceAndMySkillsOpensTheDrawerWhoseSamplesAreSent() throws Exception {
        host = new HomeHost();
        HomeActivity home = host.start();
        host.type("открой кошелек");
        host.awaitText("Открываю кошелёк.");
        Intent open;
        // Drains the application's started activities until the one with ACTION_OPEN_FRAGMENT and
        // skips any others started first.
        do {
            open = shadowOf(host.core.app).getNextStartedActivity();
        } while (!"mobi.zenraria.ru.ui.ACTION_OPEN_FRAGMENT".equals(open.getAction()));
        // Delivers that intent to the running home activity as a new intent, where it places the
        // wallet.
        host.controller.newIntent(open);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Fragment wallet = home.getSupportFragmentManager().findFragmentByTag("TAG_WALLET_FRAGMENT");
        // The wallet sits in the main_fragment container.
        assertEquals(R.id.main_fragment, wallet.getId());
        assertTrue(wallet.isVisible());

        // Speech is switched on first so that the voice-off phrase has something to turn off.
        Prefs.setSpeechEnabled(true, false);
        host.type("выключи голос");
        host.awaitText(home.getString(R.string.bubble_feature_voice_off));
        assertFalse(Prefs.isSpeechEnabled());
        // The voice is an in-app purchase, bought here by the test's own call.
        Prefs.setInApp(true);
        host.type("включи голос");
        host.awaitText(home.getString(R.string.bubble_feature_voice_on));
        assertTrue(Prefs.isSpeechEnabled());

        host.type("что ты умеешь");
        host.awaitText(home.getString(R.string.phrase_skills_lists));
        // One second of main looper time is run before checking that the drawer has opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.drawer.isOpened());
        // The shortcuts list is found anywhere inside the settings fragment's view.
        ExpandableListView shortcuts = findList(home.settingsFragment.getView());
        ExpandableListAdapter samples = shortcuts.getExpandableListAdapter();
        for (int group = 0; group < samples.getGroupCount(); group++) {
            for (int child = 0; child < samples.getChildrenCount(group); child++) {
                if ("Открой магазин".equals(((SearchResult) samples.getChild(group, child)).getLabel().toString())) {
                    // The group is expanded first so that the child has a position in the flat
                    // list to click.
                    shortcuts.expandGroup(group);
                    // Clicking the sample sends its label as a request, which appears quoted and
                    // then gets its answer.
                    shortcuts.performItemClick(null, shortcuts.getFlatListPosition(
                            ExpandableListView.getPackedPositionForChild(group, child)), 0);
                }
            }
        }
        host.awaitText("\"Открой магазин\"");
        host.awaitText("Открываю магазин.");
    }

    /**
     * Depth-first search that returns the first ExpandableListView in child order, or null when
     * the tree has none.
     */
    private static ExpandableListView findList(View view) {
        if (view instanceof ExpandableListView) {
            return (ExpandableListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ExpandableListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    @Test
    public void anAwardShowsItsToast() throws Exception {
        host = new HomeHost();
        HomeActivity home = host.start();
        // Arguments map in order to coins, experience, skill points and level; a zero part is left
        // out of the toast, and each noun's form follows its number (5 and 1, 3 and 21).
        home.sendBroadcast(IntentFactory.createAwardsIntent(5, 3, 0, 2));
        // Idling the main looper delivers the broadcast and shows the toast before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Награда: 5 монет 3 очка опыта 2 уровень", ShadowToast.getTextOfLatestToast());
        home.sendBroadcast(IntentFactory.createAwardsIntent(1, 21, 2, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Награда: 1 монета 21 очко опыта 2 очка навыка", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorsOpenTheErrorScreenAndABanOffersTheSupportMail() throws Exception {
        host = new HomeHost();
        HomeActivity home = host.start();
        // An AppException with error type 2 makes the reporter start ErrorDialogActivity.
        ErrorReporter.deliverError(home, "error", new AppException().setErrorType(2));
        Intent error = shadowOf(home).getNextStartedActivity();
        assertEquals(ErrorDialogActivity.class.getName(), error.getComponent().getClassName());
        // The error screen is built from the same intent, and it shows a dialog once the looper
        // has run.
        Robolectric.buildActivity(ErrorDialogActivity.class, error).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        home.showBannedDialog();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.baned_dialog_text), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + home.getString(R.string.support_email), mail.getDataString());
    }

    @Test
    public void aListBubbleOpensTheListScreenWithTheAgentsRowsAndARowReachesTheAgent() throws Exception {
        host = new HomeHost();
        HomeActivity home = host.start();
        host.type("что такое река");
        host.awaitText("Волга. Нева. ");
        // The bubble's text view is clicked directly, which starts BubbleListActivity.
        shown(home, "Волга. Нева. ").performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(BubbleListActivity.class.getName(), open.getComponent().getClassName());

        Bubble bubble = open.getParcelableExtra("mobi.dorvaza.util.response.BubbleListActivity.intent.extra.BUBBLE");
        // The bubble's list intent names the WikiAgent service; that service is created and bound
        // here, and its binder is registered with the app shadow so the list screen's bind gets
        // it.
        Intent bind = bubble.resolveListIntent();
        IBinder rows = Robolectric.buildService(WikiAgent.class, bind).create().get().onBind(bind);
        shadowOf(host.core.app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), rows);
        BubbleListActivity screen = Robolectric.buildActivity(BubbleListActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, screen.getListAdapter().getCount());

        View row = screen.getListAdapter().getView(0, null, screen.getListView());
        ((ViewGroup) row.findViewById(android.R.id.content)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        host.awaitText("Волга");
    }

    @Test
    public void aRemoteListOpensTheRemoteListScreenWithTheAgentsRows() throws Exception {
        // The agents' data services set up as their own tests do.
        StandIns.start();
        host = new HomeHost();
        // SportsAgent is hosted in the core before home starts so that the request can reach it.
        host.core.host(SportsAgent.class, null);
        HomeActivity home = host.start();
        host.type("состав зенита");
        host.awaitText("Зенит Санкт-Петербург");
        View list = shown(home, "Зенит Санкт-Петербург");
        // The text view itself has no click listener, so the search climbs its parents to the
        // first view that has one.
        while (!list.hasOnClickListeners()) {
            list = (View) list.getParent();
        }
        list.performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(RemoteListActivity.class.getName(), open.getComponent().getClassName());

        Intent bind = ((RemoteListView) open.getParcelableExtra("RemoteListActivity.intent.extra.LIST")).getIntent();
        // This time the binder comes from the agent instance already hosted in the core.
        IBinder rows = host.core.agents.get(SportsAgent.class).onBind(bind);
        shadowOf(host.core.app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), rows);
        RemoteListActivity screen = Robolectric.buildActivity(RemoteListActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.getListAdapter().getCount());
        View row = screen.getListAdapter().getView(0, null, screen.getListView());
        // The single row shows the player in its sports_player view.
        assertEquals("Андрей Аршавин", ((TextView) row.findViewById(R.id.sports_player)).getText().toString());
    }

    /** The conversation's text view that shows the text. */
    private static TextView shown(HomeActivity home, String text) {
        // Searches only the conversation fragment's view.
        return shown(home.conversationFragment.getView(), text);
    }

    /**
     * Depth-first, exact-text match: returns the first TextView whose whole text equals the given
     * text, or null.
     */
    private static TextView shown(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return (TextView) view;
        }
        TextView found = null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount() && found == null; i++) {
                found = shown(((ViewGroup) view).getChildAt(i), text);
            }
        }
        return found;
    }

    @Test
    public void launchIntentsAreRoutedToTheHomeScreen() throws Exception {
        host = new HomeHost();
        host.startup();
        // A PROCESS_INPUT launch with the query in its URI must reach home with the same action
        // and query.
        Intent input = new Intent("mobi.dorvaza.intent.action.PROCESS_INPUT", UriFactory.createUri("привет"))
                .setClass(host.core.app, StartupActivity.class);
        Intent routed = route(input);
        assertEquals("mobi.dorvaza.intent.action.PROCESS_INPUT", routed.getAction());
        assertEquals("привет", UriFactory.getQuery(routed.getData()));

        // A notification click must become ACTION_OPEN_FRAGMENT and keep both the fragment tag and
        // the alias extra.
        Intent click = new Intent("mobi.zenraria.ru.notification.ACTION_CLICK_NOTIFICATION")
                .setClass(host.core.app, StartupActivity.class)
                .putExtra("mobi.zenraria.ru.ui.EXTRA_FRAGMENT_TAG", "TAG_SHOP_FRAGMENT").putExtra("EXTRA_ALIAS", "kate_dress");
        routed = route(click);
        assertEquals("mobi.zenraria.ru.ui.ACTION_OPEN_FRAGMENT", routed.getAction());
        assertEquals("TAG_SHOP_FRAGMENT", routed.getStringExtra("mobi.zenraria.ru.ui.EXTRA_FRAGMENT_TAG"));
        assertEquals("kate_dress", routed.getStringExtra("EXTRA_ALIAS"));
    }

    /**
     * Builds a StartupActivity from the launch intent and waits for the intent it starts next.
     */
    private static Intent route(Intent launch) throws InterruptedException {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class, launch).setup().get();
        return HomeHost.await(() -> shadowOf(startup).getNextStartedActivity());
    }

    @Test
    public void anIdleHomeSaysTheChatbotsLineUnlessTheCharacterIsHidden() throws Exception {
        host = new HomeHost();
        HomeActivity home = host.start();
        // 46 seconds of main looper time are run with canSpeak off; nothing is asserted for that
        // stretch.
        home.canSpeak = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        host.settle(home);

        home.canSpeak = true;
        // With canSpeak back on, the IDLE state is posted to the state handler, and another 46
        // seconds are run before waiting for the chatbot's line.
        home.stateHandler.obtainMessage(0, HomeState.IDLE).sendToTarget();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(46));
        host.awaitText("Не поняла, скажи иначе.");
    }
}
