package mobi.zenraria.ru.ui.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.Prefs;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter sign-in (OAuth 1.0a with twitter4j): a request token, Twitter's authorization page in a
 * WebView, and the access token for the verifier that the callback URL carries.
 */
public class TwitterAuthFragment extends BaseFragment {
    /** The callback URL that Twitter redirects to; the WebView catches it. */
    static final String CALLBACK_URL = "oauth://twitter-auth";
    /** The setting naming the base of Twitter's OAuth and REST URLs; unset, twitter4j's own. */
    public static final String TWITTER_URL = "twitterUrl";

    private WeakReference<TwitterAuthCallbacks> callbacksRef;
    /**
     * configure() runs once, when the fragment is constructed, so TWITTER_URL is read then and not
     * for each request.
     */
    final Twitter twitter = new TwitterFactory(configure().build()).getInstance();
    RequestToken requestToken;
    WebView webView;
    View loadingView;

    /** A configuration whose OAuth and REST URLs start at the TWITTER_URL setting, where one is set. */
    static ConfigurationBuilder configure() {
        ConfigurationBuilder builder = new ConfigurationBuilder();
        String base = Prefs.getPreference(TWITTER_URL, null);
        if (base != null) {
            // The paths are appended directly, so the base must end with "/"; SSL follows the
            // base's scheme.
            builder.setUseSSL(base.startsWith("https:"))
                    .setOAuthRequestTokenURL(base + "oauth/request_token")
                    .setOAuthAuthorizationURL(base + "oauth/authorize")
                    .setOAuthAccessTokenURL(base + "oauth/access_token")
                    .setOAuthAuthenticationURL(base + "oauth/authenticate")
                    .setRestBaseURL(base + "1.1/");
        }
        return builder;
    }

    /** clearCookies: sign in afresh, forgetting an earlier Twitter login. */
    public static TwitterAuthFragment newInstance(TwitterAuthCallbacks callbacks, boolean clearCookies) {
        TwitterAuthFragment fragment = new TwitterAuthFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg.clear_cookies", clearCookies);
        fragment.setArguments(args);
        // The callbacks are held weakly and not kept in the arguments, so a recreated fragment has
        // none and reports nothing.
        fragment.callbacksRef = new WeakReference<TwitterAuthCallbacks>(callbacks);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_auth, container, false);
        loadingView = view.findViewById(R.id.loading);
        webView = (WebView) view.findViewById(R.id.web_view);
        // newInstance always sets the arguments, so they are not null here.
        if (getArguments().getBoolean("arg.clear_cookies")) {
            // This removes every WebView cookie of the app, not only Twitter's.
            CookieManager.getInstance().removeAllCookie();
        }
        // Set before any page loads, so the redirect to the callback URL is caught.
        webView.setWebViewClient(new TwitterWebViewClient(this));
        // The consumer key and secret are the placeholders the share code names too.
        twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
        // First step: a request token, whose authorization page onTokenTaskDone loads.
        new TwitterTokenTask(this, null).execute();
        return view;
    }

    /** A token task's result: the request token to authorize, or the access token. */
    void onTokenTaskDone(Object token, Exception error) {
        TwitterAuthCallbacks callbacks = callbacksRef != null ? callbacksRef.get() : null;
        // With no listener left, the result is dropped and the WebView stays as it is.
        if (callbacks == null) {
            return;
        }
        if (error != null) {
            AppException e = new AppException();
            // Every sign-in error gets type 1 and the exception's message.
            e.setType(1);
            e.setMessage(error.getMessage());
            callbacks.onAuthError(e);
        } else if (token instanceof RequestToken) {
            requestToken = (RequestToken) token;
            // requestToken is kept for the access-token step that uses the verifier.
            webView.loadUrl(requestToken.getAuthorizationURL());
        } else {
            // With no error and no request token, the result can only be the access token.
            AccessToken accessToken = (AccessToken) token;
            callbacks.onTokenReceived(accessToken.getToken(), accessToken.getTokenSecret());
        }
    }

    /** Twitter redirected to the callback URL: with a verifier, or denied. */
    void onCallback(String verifier) {
        if (verifier != null) {
            // Second step: trades requestToken and the verifier for the access token.
            new TwitterTokenTask(this, verifier).execute();
        } else {
            TwitterAuthCallbacks callbacks = callbacksRef != null ? callbacksRef.get() : null;
            if (callbacks != null) {
                callbacks.onAccessDenied();
            }
        }
    }
}
