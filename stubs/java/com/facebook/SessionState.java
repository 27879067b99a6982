// Stand-in for the Facebook Android SDK 3 SessionState: not the real SDK (see Session).
package com.facebook;

/**
 * The SDK also has OPENING, CREATED_TOKEN_LOADED and CLOSED.
 */
public enum SessionState {
    CREATED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED
}
