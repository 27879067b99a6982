/*
 * Broadcast receiver that passes every intent it receives to the IntentExecutor given at
 * construction.
 */
package mobi.dorvaza.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import mobi.dorvaza.base.IntentExecutor;

//-------------------------------------------------------------------------------------------------
public class IntentReceiver extends BroadcastReceiver
{
	//---------------------------------------------------------------------------------------------
	private IntentExecutor handler;

	//---------------------------------------------------------------------------------------------
	public IntentReceiver(IntentExecutor handler)
	{
		this.handler = handler;
	}

	//---------------------------------------------------------------------------------------------
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// execute declares RemoteException, and onReceive cannot rethrow a checked exception, so
		// it is turned into an AssertionError that propagates out of onReceive.
		try {
			handler.execute(intent);
		} catch (RemoteException e) {
			throw new AssertionError("Unbelievable");
		}
	}
}
