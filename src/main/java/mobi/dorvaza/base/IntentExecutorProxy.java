/*
 * Client side of IntentExecutor for a binder in another process: execute marshals the intent and
 * sends it one way.
 */
package mobi.dorvaza.base;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IntentExecutorProxy implements IntentExecutor {
	
	private IBinder remote;
	
	IntentExecutorProxy(IBinder remote) {
		this.remote = remote;
	}
	
	@Override
	public IBinder asBinder() {
		return remote;
	}
	
	@Override
	public void execute(Intent intent) throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken(IntentExecutorStub.DESCRIPTOR);
			// A 1 or 0 flag before the intent lets the stub rebuild a null; this order must match
			// onTransact.
			if(intent != null) {
				data.writeInt(1);
				intent.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			// FLAG_ONEWAY returns without waiting, so no reply parcel is needed.
			remote.transact(IntentExecutorStub.TRANSACTION_execute, data, null, IBinder.FLAG_ONEWAY);
		} finally {
			data.recycle();
		}
	}
	
}
