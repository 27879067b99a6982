/*
 * Fragment hosting the VK OAuth page. onCreateView inflates the web-auth layout, clears all
 * WebView cookies when the arguments ask for it, attaches an AuthWebViewClient bound to this
 * fragment, records the start time, and then loads VkAuth's auth URL. The client reports back
 * through the AuthCallback methods here. Each of them forwards the token, error or denial to the
 * callback given in newInstance, which is held weakly and dropped silently once it has been
 * collected.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.serverapi.vk.VkAuth;
import mobi.zenraria.ru.util.AppException;

/**
 * VK sign-in: the VK OAuth page in a WebView; AuthWebViewClient catches the redirect with the
 * token and hands it here, and this fragment to the weakly held callback.
 */
public class VkAuthFragment extends BaseFragment implements AuthCallback {
    /**
     * Set only in newInstance, so a fragment re-created by the system has no callback and its
     * results reach nobody.
     */
    private WeakReference<AuthCallback> callbackRef;
    /** When the auth page started loading; the token's expiry counts from it. */
    long startTime;
    private View loadingView;

    /** clearCookies: sign in afresh, forgetting an earlier VK login. */
    public static VkAuthFragment newInstance(AuthCallback callback, boolean clearCookies) {
        VkAuthFragment fragment = new VkAuthFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg.clear_cookies", clearCookies);
        fragment.setArguments(args);
        fragment.callbackRef = new WeakReference<AuthCallback>(callback);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_auth, container, false);
        loadingView = view.findViewById(R.id.loading);
        WebView webView = (WebView) view.findViewById(R.id.web_view);
        // getArguments() must be non-null here, so the fragment has to be made through
        // newInstance.
        if (getArguments().getBoolean("arg.clear_cookies")) {
            CookieManager.getInstance().removeAllCookie();
        }
        webView.setWebViewClient(new AuthWebViewClient(this));
        // Recorded just before the first load starts, so it is at or before any redirect carrying
        // a token.
        startTime = System.currentTimeMillis();
        webView.loadUrl(VkAuth.getAuthUrl());
        return view;
    }

    void showLoading() {
        setLoadingVisible(true);
    }

    void hideLoading() {
        setLoadingVisible(false);
    }

    void setLoadingVisible(boolean visible) {
        // loadingView is null until onCreateView runs, so earlier calls do nothing.
        if (loadingView != null) {
            loadingView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private AuthCallback getCallback() {
        return callbackRef != null ? callbackRef.get() : null;
    }

    @Override
    public void onTokenReceived(String accessToken, long expires, String userId, String cookie) {
        AuthCallback callback = getCallback();
        if (callback != null) {
            callback.onTokenReceived(accessToken, expires, userId, cookie);
        }
    }

    @Override
    public void onAuthError(AppException error) {
        AuthCallback callback = getCallback();
        if (callback != null) {
            callback.onAuthError(error);
        }
    }

    @Override
    public void onAccessDenied() {
        AuthCallback callback = getCallback();
        if (callback != null) {
            callback.onAccessDenied();
        }
    }
}
