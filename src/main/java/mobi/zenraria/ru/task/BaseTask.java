/*
 * Serves as the base for server tasks. call() refreshes config once it is a day old, logs in when
 * the subclass requires auth and there is no session, and then runs execute(). Cancellation is
 * checked before login and before execute, returning null when set. Errors other than AppException
 * are logged and wrapped in an AppException. An auth error from execute clears the stored token.
 */
package mobi.zenraria.ru.task;

import android.text.format.DateUtils;

import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.serverapi.LoginRequest;
import mobi.zenraria.ru.serverapi.model.Banner;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.Prefs;
import mobi.zenraria.ru.util.TraceLog;

public abstract class BaseTask<T> extends CallableTask<T> {

    /**
     * When true, call() ensures a session before execute() and clears the token if execute() fails
     * with an auth error.
     */
    protected boolean requiresAuth;

    public BaseTask(boolean requiresAuth) {
        this.requiresAuth = requiresAuth;
    }

    @Override
    public T call() {
        TraceLog.trace(128, this);

        try {
            long lastConfigCheckDate = Prefs.getLastConfigCheckDate();
            TraceLog.debug(128, "lastConfigCheckDate=", lastConfigCheckDate);

            if (lastConfigCheckDate <= 0 || System.currentTimeMillis() > lastConfigCheckDate +
                    DateUtils.DAY_IN_MILLIS) {
                TraceLog.debug(128, "time to check config");
                ConfigFetchTask task = new ConfigFetchTask();
                delegate = task;
                task.execute();
            }
        } catch (AppException e) {
            TraceLog.logException(128, e, "config error");

            // Only error 8 with this exact code aborts the task; ConfigFetchTask sets that code
            // when the update status is 2. An empty config URL also gives error 8 but is only
            // logged here, unlike in BareRequest.
            if (e.getError() == 8
                    && e.getErrorCode() == -1160008275) {
                TraceLog.logException(128, e, "critical update omg");
                throw e;
            }
        } catch (Exception e) {
            TraceLog.logException(128, e, "config error");
        }

        try {
            if (isCancelled()) {
                return null;
            }

            if (requiresAuth && !SessionManager.getInstance().isLoggedIn()) {

                // authenticate token
                LoginRequest request = new LoginRequest();
                Banner banner = request.call();
                SessionManager.getInstance().setAccessToken(banner.getImageUrl());
            }

            if (isCancelled()) {
                return null;
            }

            T output = null;
            try {
                output = execute();
            } catch (AppException e) {
                if (requiresAuth && e.isAuthError()) {
                    TraceLog.debug(128, "auth failed. clean session", this);
                    // The token is dropped, but the AppException is still rethrown to the caller.
                    SessionManager.getInstance().setAccessToken(null);
                }
                throw e;
            }
            return output;

        } catch (AppException e) {
            throw e;
        } catch (Exception e) {
            TraceLog.logException(128, e, "internal error ", this);
            throw new AppException(e);
        }
    }

    public abstract T execute();
}
