/*
 * Opens the activity's drawer with an animation on every broadcast it receives; it reads neither
 * the action nor the extras.
 */
package mobi.zenraria.ru.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DataRefreshReceiver extends BroadcastReceiver
{
	final HomeActivity activity;

	DataRefreshReceiver(HomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		activity.drawer.animateOpen();
	}
}
