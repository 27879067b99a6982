/*
 * Runs the app's server jobs through the command helpers the screens call, against a GameServer
 * started for each test, with the config and VK API URLs pointed at it. Each command gets its own
 * Answer, a ResultReceiver that queues the single answer, waits for it and checks its code: 0 with
 * the result, or 3 with an AppException. Most tests begin with startup() and then check answers,
 * the coin balance read from the stored profile, and rows in the local tables.
 */
package mobi.zenraria.ru.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import mobi.zenraria.ru.database.DanceTable;
import mobi.zenraria.ru.database.ItemDao;
import mobi.zenraria.ru.database.PaymentTable;
import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.question.GameLevel;
import mobi.zenraria.ru.server.GameServer;
import mobi.zenraria.ru.serverapi.model.ItemSet;
import mobi.zenraria.ru.serverapi.model.KeyValue;
import mobi.zenraria.ru.serverapi.model.LetterHint;
import mobi.zenraria.ru.serverapi.model.Note;
import mobi.zenraria.ru.serverapi.model.Notice;
import mobi.zenraria.ru.serverapi.model.Promotion;
import mobi.zenraria.ru.serverapi.model.Reward;
import mobi.zenraria.ru.serverapi.model.Stats;
import mobi.zenraria.ru.serverapi.model.TimedOffer;
import mobi.zenraria.ru.task.ProfileSyncTask;
import mobi.zenraria.ru.task.VkPromoResult;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.ChatbotClient;
import mobi.zenraria.ru.util.ExperienceEventFactory;
import mobi.zenraria.ru.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Jobs 1-6 of the app's server side, run as the UI runs them (the command helpers, CommandService
 * and a ResultReceiver) against the stand-in game server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Started in setUp and stopped in tearDown, so each test has its own server instance.
     */
    private GameServer server;

    /** Receives one command answer on the worker thread, as a ResultReceiver without a Handler does. */
    private static class Answer extends ResultReceiver {
        /**
         * Capacity one: a second answer before the first is taken makes add throw
         * IllegalStateException on the sending thread, so each Answer serves a single command.
         */
        private final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(1);

        Answer() {
            super(null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            answers.add(new Object[] {resultCode, resultData});
        }

        private Bundle await(int code) throws InterruptedException {
            // Waits up to 30 seconds, and fails with "no answer" instead of hanging the test.
            Object[] answer = answers.poll(30, TimeUnit.SECONDS);
            assertNotNull("no answer", answer);
            Bundle data = (Bundle) answer[1];
            // The error extra becomes the assertion message, so a wrong code shows the
            // AppException; for a success, String.valueOf gives "null".
            assertEquals(String.valueOf(data.get("extra.COMMAND_RESULT_ERROR")), code, answer[0]);
            return data;
        }

        @SuppressWarnings("unchecked")
        <T> T result() throws InterruptedException {
            return (T) await(0).get("extra.COMMAND_RESULT_SUCCESS");
        }

        AppException error() throws InterruptedException {
            return (AppException) await(3).getSerializable("extra.COMMAND_RESULT_ERROR");
        }
    }

    @Before
    public void setUp() throws Exception {
        server = GameServer.start();
        // A new session against this server: the preference holders outlive one test's Application.
        SessionManager.getInstance().logout();
        // The check date is reset together with the URLs, as job1 does again before it swaps the
        // config URL.
        Prefs.setLastConfigCheckDate(0);
        Prefs.setPreference(AppConfig.VERSION_CHECK_URL, server.getConfigUrl());
        Prefs.setPreference(AppConfig.VK_API_URL, server.getVkApiUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Startup, as StartupActivity runs it: config, login, profile, default alias, artifact check. */
    private ItemSet startup() throws InterruptedException {
        Answer answer = new Answer();
        // The success result of this command is the ItemSet.
        ContactCommands.requestBare(answer);
        return answer.result();
    }

    private static int coins() {
        // The coin balance is read from the stored profile's getStartDay.
        return ProfileTable.getProfile().getStartDay();
    }

    @Test
    public void job1Startup() throws Exception {
        ItemSet set = startup();
        assertEquals(server.getBaseUrl() + "/api/", AppConfig.getInstance().getApiServerUrl());
        assertEquals("kate", SessionManager.getInstance().getUserId());
        assertEquals(100, coins());
        assertEquals(1, set.getCount()); // the character's animations are still to download
        assertEquals(2, set.getItems().size()); // its animation and base artifact

        // A config that can't be fetched leaves startup going.
        SessionManager.getInstance().logout();
        Prefs.setLastConfigCheckDate(0);
        // The config URL now points at a path the server has no file for.
        Prefs.setPreference(AppConfig.VERSION_CHECK_URL, server.getBaseUrl() + "/missing.xml");
        assertEquals(1, startup().getCount());

        // A config asking for a newer app is a critical update.
        Prefs.setPreference(AppConfig.VERSION_CHECK_URL, server.getConfigUrl());
        // The session from the previous startup is kept; only the server's minimum version
        // changes, to 2.
        server.minVersionCode = 2;
        Answer answer = new Answer();
        ContactCommands.requestBare(answer);
        AppException update = answer.error();
        // The critical update reaches the caller as code 3, with error 8 and this error code.
        assertEquals(8, update.getError());
        assertEquals(-1160008275, update.getErrorCode());
    }

    @Test
    public void job2Profile() throws Exception {
        startup();
        Answer load = new Answer();
        ContactCommands.requestEmptyRead(load);
        // The Promotion's getStartDay holds the 100 coins from startup.
        assertEquals(100, load.<Promotion>result().getStartDay());

        Answer mail = new Answer();
        ContactCommands.requestTextOnly("kate@example.ru", mail);
        assertEquals("sent", mail.<Notice>result().getText());
        Answer confirm = new Answer();
        // The code the server mailed to the address is taken from its mailbox and sent back to
        // confirm it.
        ContactCommands.requestSingleText(server.mailbox.get("kate@example.ru"), confirm);
        assertEquals("update", confirm.<Notice>result().getText());

        Answer sync = new Answer();
        // ProfileSyncTask is started on CommandService directly; afterwards the stored profile
        // holds the confirmed address as its button text.
        CommandService.startCommand(new ProfileSyncTask(), sync);
        sync.await(0);
        assertEquals("kate@example.ru", ProfileTable.getProfile().getButtonText());

        Answer repair = new Answer();
        ContactCommands.requestContactText("kate@example.ru", repair);
        assertEquals("sent", repair.<Notice>result().getText());
    }

    @Test
    public void job3ShopGiftsDances() throws Exception {
        startup();
        Answer shop = new Answer();
        CallCommands.requestFlag(shop);
        shop.await(0);
        // After the shop sync the dress is stored but not yet bought.
        assertFalse(ItemDao.queryByAlias("kate_dress").isPurchased());
        Answer gifts = new Answer();
        CallCommands.requestTextFlag("kate", "Катя", gifts);
        // The gift list answers two entries and stores them, cake among them.
        assertEquals(2, gifts.<List<?>>result().size());
        assertNotNull(ItemDao.queryByAlias("cake"));
        Answer dances = new Answer();
        CallCommands.requestPlain(dances);
        dances.await(0);
        assertNotNull(DanceTable.findByAlias("tango"));

        Answer buy = new Answer();
        CallCommands.requestTextBoolean("kate_dress", false, buy);
        buy.await(0);
        // 100 - 50 = 50 coins left, and the item is marked bought.
        assertEquals(50, coins());
        assertTrue(ItemDao.queryByAlias("kate_dress").isPurchased());

        Answer tooDear = new Answer();
        CallCommands.requestTextBoolean("rose_pack", true, tooDear); // 40 coins: 10 left
        tooDear.await(0);
        Answer broke = new Answer();
        CallCommands.requestTextBoolean("cake", true, broke);
        // cake costs more than the 10 coins left, so the purchase answers code 3 and the balance
        // stays at 10.
        assertEquals("NOT_ENOUGH_MONEY", broke.error().getStatus());

        Answer use = new Answer();
        CallCommands.requestTextPair("rose", "Роза", use);
        assertEquals(2, use.<Reward>result().getCount()); // the energy a rose gives

        Answer donate = new Answer();
        SettingsCommands.requestIntText(4, "donate", donate);
        donate.await(0);
        // A donation of 4 coins: 10 - 4 = 6.
        assertEquals(6, coins());
    }

    @Test
    public void job4Quiz() throws Exception {
        startup();
        Answer categories = new Answer();
        MainCommands.requestStatus(categories);
        assertEquals(2, categories.<List<?>>result().size());

        Answer unlock = new Answer();
        MainCommands.requestNamed("cities", 2, unlock);
        assertTrue(unlock.<GameLevel>result().isOpened());

        Answer question = new Answer();
        // Question 101 is loaded before its hints are bought.
        MainCommands.requestById(101, question);
        question.await(0);
        Answer picture = new Answer();
        MainCommands.requestByIndex(101, picture);
        // The picture hint answers the server's file URL as the KeyValue key.
        assertEquals(server.getBaseUrl() + "/files/pic_blue.png", picture.<KeyValue>result().getKey());
        Answer letters = new Answer();
        MainCommands.requestByCount(101, letters);
        assertEquals("кот", letters.<LetterHint>result().getValue());
        // From 100, the steps since startup cost 8 coins in all.
        assertEquals(92, coins());

        Answer wrong = new Answer();
        MainCommands.requestWithText(101, "собака", wrong);
        // A wrong answer gives a TimedOffer with start hour -1.
        assertEquals(-1, wrong.<TimedOffer>result().getStartHour());
        Answer right = new Answer();
        // This answer counts as right although its case differs from the letters hint, and it pays
        // 5 coins: 92 + 5 = 97.
        MainCommands.requestWithText(101, "Кот", right);
        assertTrue(right.<TimedOffer>result().isActive());
        assertEquals(97, coins());
    }

    @Test
    public void job5ActionsOffersChatbot() throws Exception {
        startup();
        Answer actions = new Answer();
        MainCommands.submitList(ExperienceEventFactory.getDanceEvents("waltz"), actions);
        actions.await(0);
        assertEquals(3, ProfileTable.getProfile().getRetryCount()); // exp_dance gives 3 exp

        Answer offers = new Answer();
        SettingsCommands.requestRead(offers);
        offers.await(0);
        assertEquals(11, PaymentTable.queryAll().size()); // 2 cards, inner, 6 socials, sp pack, Tapjoy
        Answer inner = new Answer();
        // The inner offer's row id is looked up by app name in the table just filled.
        SettingsCommands.requestTextInt("ru.example.game", PaymentTable.findByAppName("ru.example.game").getId(), inner);
        assertEquals(25, inner.<Stats>result().getClicked());
        Answer social = new Answer();
        SettingsCommands.requestIntPair(7, 0, social);
        assertEquals(140, social.<Stats>result().getShown());

        Answer tapjoy = new Answer();
        AccountCommands.requestCheck(tapjoy);
        // requestCheck answers a Note with a body.
        assertNotNull(tapjoy.<Note>result().getBody());

        ChatbotClient.deactivate(); // a new chatbot session on this server
        // ask calls the chatbot directly, outside CommandService.
        assertEquals("Привет! Как дела?", ChatbotClient.ask("Привет, Катя").output);
        Answer report = new Answer();
        // The report carries the counters and last input that ChatbotClient kept from the ask
        // above.
        ContactCommands.requestDetailed("incorrect", ChatbotClient.getMessageCount(),
                ChatbotClient.getLastResponseTime(), ChatbotClient.getLastInput(), report);
        report.await(0);
        // The server records exactly one report.
        assertEquals(1, server.chatReports.size());
    }

    @Test
    public void job6Vk() throws Exception {
        // job6 runs without startup; the value stored here is the key the server's VK accounts are
        // looked up by below.
        Prefs.setLastConfigUrl("vk-token");
        Answer join = new Answer();
        AccountCommands.requestDefault(join);
        // The first join answers with a result, not an error, holding error code 14 and the
        // captcha sid as the first element of errorMessage.
        VkPromoResult captcha = join.result();
        assertEquals(14, captcha.errorCode);
        String sid = ((String[]) captcha.errorMessage)[0];
        Answer retry = new Answer();
        // The sid goes back with the typed text, and the retry succeeds.
        AccountCommands.requestPairText(retry, sid, "zen7");
        assertTrue(retry.<VkPromoResult>result().success);

        // A three-byte file in the app's cache directory is posted as the photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[] {1, 2, 3});
        }
        Answer post = new Answer();
        AccountCommands.requestSingleString(photo.getPath(), post);
        assertEquals(Boolean.TRUE, post.result());
        // The server's account for that token now holds one post.
        assertEquals(1, server.vk.accounts.get("vk-token").posts.size());
    }
}
