/*
 * Checks that the VK and Twitter sign-in activities save their tokens through Prefs and finish
 * with RESULT_OK. host.startup() runs the launcher flow first, so the app has fetched its config
 * and points both networks at the GameServer. Each activity is built directly from its
 * IntentFactory intent, and its WebView client is then given the redirect URL.
 */
package mobi.zenraria.ru.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.ui.shop.HandlerResultReceiver;
import mobi.zenraria.ru.util.Prefs;

/**
 * VK and Twitter sign-in, as the wallet and the quiz start them. Robolectric's WebView loads
 * nothing, so the test hands the client the redirect the sign-in page would make.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HandlerResultReceiver.class)
public class SocialSignInTest {
    private HomeHost host;

    @After
    public void tearDown() {
        if (host != null) {
            host.close();
        }
    }

    @Test
    public void vkAndTwitterSignInStoreTheirTokens() throws Exception {
        host = new HomeHost();
        host.startup();

        Activity vk = Robolectric.buildActivity(VKAuthActivity.class, IntentFactory.createVkAuthIntent()).setup().get();
        WebView vkPage = (WebView) vk.findViewById(R.id.web_view);
        // The URL is also the assertion message, so a failure prints what was loaded.
        assertTrue(shadowOf(vkPage).getLastLoadedUrl(), shadowOf(vkPage).getLastLoadedUrl().contains("client_id=12345"));
        // The VK token comes in the fragment after '#', and the client saves it where
        // getLastConfigUrl reads it, as the next assertion shows.
        shadowOf(vkPage).getWebViewClient().shouldOverrideUrlLoading(vkPage,
                "http://oauth.vk.com/blank.html#access_token=vk-token&expires_in=86400&user_id=7");
        assertEquals("vk-token", Prefs.getLastConfigUrl());
        assertEquals(Activity.RESULT_OK, shadowOf(vk).getResultCode());

        Activity twitter = Robolectric.buildActivity(TwitterAuthActivity.class, IntentFactory.createTwitterAuthIntent()).setup().get();
        WebView twitterPage = (WebView) twitter.findViewById(R.id.web_view);
        // The Twitter page URL may not be loaded right after setup, so await polls until
        // getLastLoadedUrl is non-null before oauth_token is read from its query.
        String token = Uri.parse(HomeHost.await(() -> shadowOf(twitterPage).getLastLoadedUrl())).getQueryParameter("oauth_token");
        shadowOf(twitterPage).getWebViewClient().shouldOverrideUrlLoading(twitterPage,
                "oauth://twitter-auth?oauth_token=" + token + "&oauth_verifier=" + host.server.twitter.verifiers.get(token));
        // The token assertions wait until the activity is finishing, since the tokens are not yet
        // stored when shouldOverrideUrlLoading returns.
        HomeHost.await(() -> twitter.isFinishing() ? twitter : null);
        // The expected access token and secret are the request token with the prefixes "access-"
        // and "secret-access-".
        assertEquals("access-" + token, Prefs.getLastConfigVersion());
        assertEquals("secret-access-" + token, Prefs.getLastConfigHash());
        assertEquals(Activity.RESULT_OK, shadowOf(twitter).getResultCode());
    }
}
