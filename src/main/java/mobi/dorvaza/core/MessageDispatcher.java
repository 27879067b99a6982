package mobi.dorvaza.core;

import android.content.ComponentName;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.ResId;

/**
 * Message handler which dispatches messages to the instance of {@link Dispatcher}.
 */

class MessageDispatcher implements Handler.Callback
{
	final Dispatcher owner;

	MessageDispatcher(Dispatcher owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// Any message code not listed falls through and reports false, so the Handler's own
		// handleMessage can still see it.
		boolean handled = true;
		switch (msg.what)
		{
			case 16:
				owner.startDispatching();
				break;
			case 256:
				owner.sendCommand();
				break;
			case 0:
				// Each case casts msg.obj to a fixed type, so a sender must attach exactly that
				// type for its code or this throws ClassCastException.
				Dispatcher.awaitCondition(owner, (ConditionVariable) msg.obj);
				break;
			case 1:
				Dispatcher.sendInput(owner, (PendingInput) msg.obj);
				break;
			case 2:
				Dispatcher.sendRequest(owner, (PendingRequest) msg.obj);
				break;
			case 8:
				Dispatcher.notifyPair(owner, (Pair<?, ?>)msg.obj);
				break;
			case 4160:
				Dispatcher.removeComponentScopes(owner, (ComponentName)msg.obj);
				break;
			case 4128:
				Dispatcher.removePackageScopes(owner, (String) msg.obj);
				break;
			case 64:
				Dispatcher.handleComponentEvent(owner, (ComponentName) msg.obj);
				break;
			case 32:
				Dispatcher.handlePackageEvent(owner, (String) msg.obj);
				break;
			case 4096:
				Dispatcher.storeRequestInfo(owner, (Pair<?, ?>) msg.obj);
				break;
			case 8192:
				Dispatcher.storeResponseEntry(owner, (Pair<?, ?>) msg.obj);
				break;
			case 4:
				Dispatcher.sendCall(owner, (PendingCall) msg.obj);
				break;
			case 128:
				owner.dispatchModule((ResId)msg.obj);
				break;
			case 4097:
				Dispatcher.handleMatch(owner, (InputContext)msg.obj);
				break;
			case 4352:
				// Passes the Handler that delivered this message, not one stored on the owner.
				Dispatcher.clearHandler(owner, msg.getTarget());
				break;
			default:
				handled = false;
		}
		return handled;
	}
}
