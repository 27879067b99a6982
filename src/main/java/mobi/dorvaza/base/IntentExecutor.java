/*
 * Binder interface with a single call that passes one Intent across.
 */
package mobi.dorvaza.base;

import android.content.Intent;
import android.os.IInterface;
import android.os.RemoteException;

public interface IntentExecutor extends IInterface {
	
	void execute(Intent intent) throws RemoteException;
	
}
