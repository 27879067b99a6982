// Stand-in for the Tapjoy offer-wall SDK (ads; obfuscated name com.tapjoy.e = TapjoyConnect, with
// a() = getTapjoyConnectInstance, a(String) = setUserID, b() = showOffers): not the real SDK. It
// keeps the user id; its offer wall shows no offers and only logs that it was asked for.
package com.tapjoy;

import android.util.Log;

public class e {

    private static final e instance = new e();
    private String userId;

    public static e a() {
        return instance;
    }

    public void a(String userId) {
        this.userId = userId;
    }

    public void b() {
        Log.i("Tapjoy", "offer wall for user " + userId + ": no offers");
    }
}
