/*
 * Server side of IntentExecutor: subclasses implement execute, and onTransact unpacks calls in the
 * order the proxy writes them. asInterface returns the local object when the binder lives in this
 * process and wraps a remote binder in IntentExecutorProxy.
 */
package mobi.dorvaza.base;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IntentExecutorStub extends Binder implements IntentExecutor {
	
	static final String DESCRIPTOR = "mobi.dorvaza.base.IIntentExecutor";
	
	static final int TRANSACTION_execute = IBinder.FIRST_CALL_TRANSACTION;
	
	public IntentExecutorStub() {
		super();
		// Registering under DESCRIPTOR lets queryLocalInterface find this object in-process.
		attachInterface(this, DESCRIPTOR);
	}
	
	public static IntentExecutor asInterface(IBinder obj) {
		final IntentExecutor result;
		if(obj == null) {
			result = null;
		} else {
			final IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
			if(iface != null && iface instanceof IntentExecutor) {
				result = (IntentExecutor) iface;
			} else {
				result = new IntentExecutorProxy(obj);
			}
		}
		return result;
	}
	
	@Override
	public IBinder asBinder() {
		return this;
	}
	
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		boolean result;
		switch(code) {
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				result = true;
				break;
			case TRANSACTION_execute:
				// Throws SecurityException when the caller's interface token differs from
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				Intent arg0;
				// A flag of 0 gives a null intent, which execute receives as is.
				if(0 != data.readInt()) {
					arg0 = Intent.CREATOR.createFromParcel(data);
				} else {
					arg0 = null;
				}
				execute(arg0);
				result = true;
				break;
			default:
				result = super.onTransact(code, data, reply, flags);
		}
		return result;
	}
	
}
