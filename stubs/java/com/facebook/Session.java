// Stand-in for the Facebook Android SDK 3 Session (sign-in): not the real SDK, and no network.
// Opening a session opens it at once, as if the user had accepted the login, with no publish
// permission; asking for publish permissions grants them and updates the token. The callbacks hear
// each change on the main looper, as the SDK posts them. A session saves its state in a Bundle.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Session implements Serializable {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class OpenRequest {
        StatusCallback callback;

        public OpenRequest(Fragment fragment) {
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        final List<String> permissions;

        public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private static final String STATE_KEY = "com.facebook.sdk.Session.state";
    private static Session activeSession;

    private SessionState state = SessionState.CREATED;
    private final List<String> permissions = new ArrayList<String>();
    private final transient List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            // Only the state name is saved, so a restored session has no permissions; the SDK
            // saves the whole session.
            bundle.putString(STATE_KEY, session.state.name());
        }
    }

    /** The session saved in the bundle, or null when none was saved. */
    public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
                                         StatusCallback callback, Bundle bundle) {
        String saved = bundle.getString(STATE_KEY);
        if (saved == null) {
            return null;
        }
        Session session = new Session(context);
        session.state = SessionState.valueOf(saved);
        session.addCallback(callback);
        return session;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        // allowLoginUI is ignored and the session always opens; the SDK opens without login UI
        // only from a cached token, else returns null.
        Session session = new Session(activity);
        setActiveSession(session);
        session.addCallback(callback);
        session.changeState(SessionState.OPENED);
        return session;
    }

    public void openForRead(OpenRequest request) {
        addCallback(request.callback);
        changeState(SessionState.OPENED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        permissions.addAll(request.permissions);
        changeState(SessionState.OPENED_TOKEN_UPDATED);
    }

    /** No login activity of this SDK runs, so no result is this session's. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(permissions));
    }

    public void addCallback(StatusCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    private void changeState(final SessionState newState) {
        state = newState;
        final List<StatusCallback> listeners = new ArrayList<StatusCallback>(callbacks);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback callback : listeners) {
                    callback.call(Session.this, newState, null);
                }
            }
        });
    }
}
