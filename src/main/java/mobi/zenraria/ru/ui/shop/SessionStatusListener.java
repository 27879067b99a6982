/*
 * Facebook session callback for the wallet fragment. Errors become toasts, and an opened session,
 * or a refreshed token during reauthorization, goes to the fragment.
 */
package mobi.zenraria.ru.ui.shop;

import com.facebook.Session;
import com.facebook.SessionState;

import mobi.zenraria.ru.util.TraceLog;

class SessionStatusListener implements Session.StatusCallback {
	private final WalletFragment fragment;

	SessionStatusListener(WalletFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void call(Session session, SessionState state,
				  Exception exception) {
		TraceLog.debug(32, "fb session state changed", state.name());
		if(exception != null) {
			fragment.showToast(exception.getMessage());
		} else if(fragment.reauthorizing && state.equals(SessionState.OPENED_TOKEN_UPDATED)) {
			fragment.reauthorizing = false;
			fragment.dispatchSessionState(session);
		} else if(state.equals(SessionState.OPENED)) {
			fragment.dispatchSessionState(session);
		}
	}
}
