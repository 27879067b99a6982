/*
 * On a broadcast that carries a timeout, schedules a FORCED state message on the activity's
 * stateHandler to arrive after that many seconds.
 */
package mobi.zenraria.ru.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import mobi.zenraria.ru.util.TraceLog;

class DialogInitReceiver extends BroadcastReceiver
{
	final HomeActivity activity;

	DialogInitReceiver(HomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The extra is read as a long and narrowed to int. A value of -1, which is also the
		// default when the extra is absent, means no message is scheduled.
		int time = (int) intent.getLongExtra("mobi.zenraria.ru.EXTRA_TIMEOUT", -1);
		if (time != -1)
		{
			TraceLog.debug(4194304, "DialogInitBroadcastReceiver  send " + HomeState.FORCED + " handler " + activity.stateHandler + "    " + activity);
			// the delay in milliseconds doubles as the message code
			Message msg = Message.obtain(activity.stateHandler, time * 1000, HomeState.FORCED);
			// The timeout is taken as seconds, so a value of 5 gives a delay of 5000 ms.
			activity.stateHandler.sendMessageDelayed(msg, time * 1000);
		}
	}
}
