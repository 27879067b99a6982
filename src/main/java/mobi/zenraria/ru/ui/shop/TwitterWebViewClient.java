/*
 * WebViewClient for the Twitter sign-in page. It intercepts navigation to the fragment's callback
 * URL and passes that URL's oauth_verifier query parameter to the fragment. It also shows the
 * fragment's loading view from each page start until that page finishes.
 */
package mobi.zenraria.ru.ui.shop;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Twitter's authorization page and catches the redirect to the callback URL.
 */
class TwitterWebViewClient extends WebViewClient {

    final TwitterAuthFragment fragment;

    TwitterWebViewClient(TwitterAuthFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The match is on the prefix, so the callback with any query string counts. When the
        // parameter is absent, getQueryParameter gives null to onCallback.
        if (url.startsWith(TwitterAuthFragment.CALLBACK_URL)) {
            // "denied" instead of "oauth_verifier" when the user refused
            fragment.onCallback(Uri.parse(url).getQueryParameter("oauth_verifier"));
            // Returning true keeps the WebView from loading the callback URL itself.
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        fragment.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.loadingView.setVisibility(View.GONE);
    }
}
