/*
 * Routes messages on the agent's background looper to its service: what 2 delivers the bundle in
 * obj with the mask in arg1, and what 4 asks the service to stop the looper.
 */
package mobi.dorvaza.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class AgentCallback implements Handler.Callback {
	
	final AgentService owner;
	
	static final int MSG_DISPATCH_BUNDLE = 2;
	static final int MSG_QUIT_LOOPER = 4;
	
	AgentCallback(AgentService owner) {
		this.owner = owner;
	}

	@Override
	public boolean handleMessage(Message msg) {
		msg.peekData();
		boolean result = false;
		// Other codes return false, so the Handler falls back to its own handleMessage.
		switch(msg.what) {
			case MSG_DISPATCH_BUNDLE:
				owner.dispatchSafely((Bundle) msg.obj, msg.arg1);
				result = true;
				break;
			case MSG_QUIT_LOOPER:
				owner.quitLooper();
				result = true;
				break;
		}
		return result;
	}
	
}
