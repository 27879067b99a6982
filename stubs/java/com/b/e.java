// Stand-in for the install-attribution SDK's install-referrer receiver (obfuscated name com.b.e):
// not the real SDK. Keeps the "referrer" extra in the SDK's preferences file.
package com.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class e extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            context.getSharedPreferences("mat_referrer", Context.MODE_PRIVATE).edit()
                    .putString("referrer", referrer).commit();
        }
    }
}
