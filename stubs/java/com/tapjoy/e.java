// Stand-in for the Tapjoy offer-wall SDK (ads; obfuscated name com.tapjoy.e = TapjoyConnect, with
// a() = getTapjoyConnectInstance, a(String) = setUserID, b() = showOffers): not the real SDK. It
// keeps the user id; its offer wall is a plain screen (OfferWall) for that user, with no offers.
package com.tapjoy;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;

public class e {

    /** The extra of the offer wall's intent that holds the user id. */
    public static final String EXTRA_USER_ID = "com.tapjoy.USER_ID";

    private static final e instance = new e();
    private String userId;

    public static e a() {
        return instance;
    }

    public void a(String userId) {
        this.userId = userId;
    }

    /** Opens the offer wall for the user id set; the SDK is given no context, so the application's starts it. */
    public void b() {
        Application app = ActivityThread.currentApplication();
        app.startActivity(new Intent(app, OfferWall.class).putExtra(EXTRA_USER_ID, userId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
