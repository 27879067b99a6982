// Stand-in for the Google Analytics SDK v2 install-referrer receiver: not the real SDK. Keeps the
// "referrer" extra of the INSTALL_REFERRER broadcast in the SDK's preferences file.
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && referrer != null) {
            context.getSharedPreferences("gaInstallData", Context.MODE_PRIVATE).edit()
                    .putString("referrer", referrer).commit();
        }
    }
}
