/*
 * Broadcast receiver that passes every intent it gets to two other receivers in turn: Google
 * Analytics' CampaignTrackingReceiver first, then a receiver of class e. In debug mode it first
 * turns on Google Analytics debug output.
 */
package mobi.zenraria.ru.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.b.e;
import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.google.analytics.tracking.android.GoogleAnalytics;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.util.TraceLog;

public class InstallTracker extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        TraceLog.debug(8388608, "Forwarding intent to install trackers");
        if (AssistantApplication.debugMode) {
            GoogleAnalytics.getInstance(context).setDebug(true);
        }
        // New receiver instances are created for each broadcast and called directly with the same
        // context and intent.
        CampaignTrackingReceiver gaReceiver = new CampaignTrackingReceiver();
        gaReceiver.onReceive(context, intent);
        e installReceiver = new e();
        installReceiver.onReceive(context, intent);
    }

}
