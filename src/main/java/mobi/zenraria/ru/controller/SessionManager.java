package mobi.zenraria.ru.controller;

import android.text.TextUtils;

import mobi.zenraria.ru.util.Prefs;

/**
 * The session: the API access token and the current character (its alias and name). The token
 * and the alias are kept in the preferences.
 */
public class SessionManager {

    private static final SessionManager instance = new SessionManager();

    /**
     * Kept in memory only, so it is null after a process restart, unlike the token and the alias.
     */
    private String userName;

    public static SessionManager getInstance() {
        return instance;
    }

    public String getAccessToken() {
        return Prefs.getAccessToken();
    }

    /** A null token ends the session. */
    public void setAccessToken(String accessToken) {
        Prefs.setAccessToken(accessToken);
    }

    /**
     * An empty token counts as logged out, the same as null.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getAccessToken());
    }

    /** The alias of the current character. */
    public String getUserId() {
        return Prefs.getDefaultConfiguration();
    }

    public void setUserId(String userId) {
        Prefs.setDefaultConfiguration(userId);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** Drops the session, so the next start logs in anew. */
    public void logout() {
        setAccessToken(null);
        setUserId(null);
        userName = null;
    }
}
