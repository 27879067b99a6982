/*
 * Watches connectivity broadcasts and keeps the application's active flag in step with them. It
 * sends ACTION_NETWORK_STATE_CHANGED when that flag flips.
 */
package mobi.zenraria.ru.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.util.TraceLog;

public class NetworkStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		TraceLog.debug(65536, intent);
		try {
			if (intent != null) {
				// Extra intent fields and the other network's info are logged only in debug mode.
				if (AssistantApplication.debugMode) {
					TraceLog.debug(65536, "extraInfo=",
							intent.getStringExtra(ConnectivityManager.EXTRA_EXTRA_INFO), "reason=",
							intent.getStringExtra(ConnectivityManager.EXTRA_REASON), "isfailover=",
							intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false), "noConnectivity",
							intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
					NetworkInfo other = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
					NetworkUtils.logNetworkInfo(other, "other");
				}
			}
			// Suppose the stored active flag is true and no-connectivity is true: they are equal,
			// so active becomes false and a broadcast goes out. A repeat of that intent then finds
			// false and true and does nothing.
			boolean bActive = AssistantApplication.isActive();
			boolean bInactive = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			// The stored value is compared with the inverse of this flag, which is what gets stored,
			// so the local broadcast goes out only when the state changes.
			if (bInactive == bActive) {
				AssistantApplication.setActive(!bInactive);
				AssistantApplication.getAppContext().sendBroadcast(new Intent("ACTION_NETWORK_STATE_CHANGED"));
			}
		} catch (Exception e) {
			// Any exception is logged by category only and swallowed, so onReceive returns
			// normally.
			TraceLog.error(65536);
		}
	}

}
