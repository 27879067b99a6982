package mobi.zenraria.ru.ui.shop;

import mobi.zenraria.ru.util.AppException;

/**
 * The outcome of the Twitter sign-in: the access token and its secret, an error or a refusal.
 */
public interface TwitterAuthCallbacks {
    void onTokenReceived(String token, String tokenSecret);

    void onAuthError(AppException error);

    /**
     * The user refused at Twitter; no error message comes with this.
     */
    void onAccessDenied();
}
