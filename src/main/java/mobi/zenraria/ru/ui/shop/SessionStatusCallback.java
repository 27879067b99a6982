/*
 * Listens to Facebook session state changes for the game fragment.
 */
package mobi.zenraria.ru.ui.shop;

import com.facebook.Session;
import com.facebook.SessionState;

import mobi.zenraria.ru.util.TraceLog;

class SessionStatusCallback implements Session.StatusCallback {

    final GameFragment fragment;

    SessionStatusCallback(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        TraceLog.debug(32, "fb session state changed", state.name());
        // An exception takes precedence over every state check.
        if (exception != null) {
            fragment.showError(exception.getMessage());
        } else if (fragment.inviteInProgress && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
            fragment.inviteInProgress = false;
            fragment.onSessionStateChanged(session);
        } else if (state.equals(SessionState.OPENED)) {
            fragment.onSessionStateChanged(session);
        }
    }
}
