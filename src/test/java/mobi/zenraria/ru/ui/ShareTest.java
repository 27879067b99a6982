/*
 * Drives one quiz question's "ask a friend" share through VK, Twitter and Facebook on an app that
 * HomeHost wires to its GameServer, and checks what each network received on that server and the
 * toast the game shows. For each network, share opens the share dialog and taps the network's
 * button, and started waits for the sign-in activity the game launches for a result. The test
 * answers that sign-in with receiveResult after it has written the token preferences the sign-in
 * would write. awaitToast marks the end of each share by polling the latest toast text, since the
 * posting finishes after the click returns.
 */
package mobi.zenraria.ru.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.ui.shop.GameFragment;
import mobi.zenraria.ru.ui.shop.HandlerResultReceiver;
import mobi.zenraria.ru.ui.shop.ShareDialogFragment;
import mobi.zenraria.ru.util.Prefs;

/**
 * The quiz's "ask a friend": the collage of the question's photos is posted to VK and Twitter
 * (signing in first, as a new user does) and to Facebook, against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HandlerResultReceiver.class)
public class ShareTest {
    private HomeHost host;

    @After
    public void tearDown() {
        // host stays null when the HomeHost constructor throws, so the guard keeps a failed setup
        // from adding a NullPointerException here.
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void askAFriendPostsTheCollageToVkTwitterAndFacebook() throws Exception {
        host = new HomeHost();
        HomeActivity home = host.start();
        home.findViewById(R.id.btn_fun).performClick();
        // settle runs the main looper, the home screen's handler threads and the dispatcher, so
        // the click's work is done before openGame looks for the quiz.
        host.settle(home);
        GameActivity game = GameActivityTest.openGame(home);
        GameFragment question = GameActivityTest.firstQuestion(game);

        // VK asks for its sign-in first: cancelled, nothing is posted; its token (as the sign-in
        // stores it) lets the post go.
        share(question, R.id.share_vk);
        // started drops any activities the game started for a result before the VK sign-in, and
        // the cancel reaches the game with no data intent.
        shadowOf(game).receiveResult(started(game, VKAuthActivity.class).intent, Activity.RESULT_CANCELED, null);
        awaitToast(game.getString(R.string.game_friend_hint_error));
        share(question, R.id.share_vk);
        ShadowActivity.IntentForResult vkAuth = started(game, VKAuthActivity.class);
        // The token is written before the OK result is delivered, so it is already in the
        // preferences when the game handles that result.
        Prefs.setLastConfigUrl("vk-token");
        shadowOf(game).receiveResult(vkAuth.intent, Activity.RESULT_OK, new Intent());
        awaitToast(game.getString(R.string.game_friend_hint_sent, game.getString(R.string.game_label_vk)));
        // The server keeps VK accounts by token, so exactly one post under "vk-token" shows the
        // cancelled attempt posted nothing and the second posted once, with a photo attached.
        List<JsonObject> posts = host.server.vk.accounts.get("vk-token").posts;
        assertEquals(1, posts.size());
        assertTrue(posts.get(0).get("attachments").getAsString().startsWith("photo"));

        share(question, R.id.share_tw);
        ShadowActivity.IntentForResult twitterAuth = started(game, TwitterAuthActivity.class);
        // Twitter takes two preferences, the access token and its secret; the server's tweets are
        // looked up by that token, "access-tw", and a positive media_size means image bytes came
        // with the tweet.
        Prefs.setLastConfigVersion("access-tw");
        Prefs.setLastConfigHash("secret-access-tw");
        shadowOf(game).receiveResult(twitterAuth.intent, Activity.RESULT_OK, new Intent());
        awaitToast(game.getString(R.string.game_friend_hint_sent, game.getString(R.string.game_label_tw)));
        JsonObject tweet = host.server.twitter.tweets.get("access-tw").get(0);
        assertTrue(tweet.get("text").getAsString().startsWith(game.getString(R.string.game_post_tw)));
        assertTrue(tweet.get("media_size").getAsInt() > 0);

        // Facebook opens its session, asks for the publish right, then posts the photo.
        share(question, R.id.share_fb);
        // No sign-in activity is answered here; if the sent toast never shows, HomeHost.await
        // fails after 400 rounds of 25 ms, about ten seconds.
        awaitToast(game.getString(R.string.game_friend_hint_sent, game.getString(R.string.game_label_fb)));
    }

    /** Ask a friend, then the network's button in the share dialog. */
    private static void share(GameFragment question, int network) throws InterruptedException {
        question.getView().findViewById(R.id.button_ask_friend).performClick();
        // The share dialog is a child of the question fragment, not of the activity, so it is
        // searched in the child fragment manager, and a null list counts as empty.
        Dialog dialog = HomeHost.await(() -> {
            List<Fragment> fragments = question.getChildFragmentManager().getFragments();
            for (Fragment shown : fragments == null ? new ArrayList<Fragment>() : fragments) {
                // A ShareDialogFragment whose getDialog is still null has not created its dialog
                // yet, so the loop keeps waiting.
                if (shown instanceof ShareDialogFragment && ((ShareDialogFragment) shown).getDialog() != null) {
                    return ((ShareDialogFragment) shown).getDialog();
                }
            }
            return null;
        });
        dialog.findViewById(network).performClick();
    }

    /** The sign-in the game started for its result (the activities started before it pass). */
    private static ShadowActivity.IntentForResult started(GameActivity game, Class<?> signIn) throws InterruptedException {
        return HomeHost.await(() -> {
            // getNextStartedActivityForResult removes each entry it returns, so every poll
            // discards one earlier activity until the sign-in class appears, or await throws
            // "timed out".
            ShadowActivity.IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
            return next != null && next.intent.getComponent().getClassName().equals(signIn.getName()) ? next : null;
        });
    }

    private static void awaitToast(String text) throws InterruptedException {
        // await stops only on a non-null value, so a match maps to true and anything else to null;
        // an older or different latest toast keeps it waiting.
        HomeHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }
}
