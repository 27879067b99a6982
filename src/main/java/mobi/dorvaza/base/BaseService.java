/*
 * Gives each bind a new ServiceBinder holding that bind's intent; executed intents reach
 * handleIntent through mainHandler, which is built on the constructing thread's looper.
 */
package mobi.dorvaza.base;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

public abstract class BaseService extends Service {
	
	protected abstract void handleIntent(Intent intent, Intent data);
	
	final Handler mainHandler = new Handler(Looper.myLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this, intent);
	}
	
}
