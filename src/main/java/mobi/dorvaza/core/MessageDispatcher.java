/*
 * Routes handler messages to Dispatcher methods by the exact value of the message's what code, and
 * casts obj to the type each method expects. A code with no case returns false, so the Handler
 * falls back to its own handleMessage. The stop case passes the message's target, which lets the
 * dispatcher act on the handler that delivered the message.
 */
package mobi.dorvaza.core;

import android.content.ComponentName;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.ResId;
import mobi.dorvaza.base.Response;

import java.util.ArrayList;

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
		boolean handled = true;
		switch (msg.what)
		{
			case 256:
				owner.startDispatching();
				break;
			case 16:
				owner.sendCommand();
				break;
			case 0:
				owner.openVariable((ConditionVariable) msg.obj);
				break;
			case 1:
				owner.processInput((PendingInput) msg.obj);
				break;
			case 2:
				owner.processRequest((PendingRequest) msg.obj);
				break;
			case 8:
				// These unchecked casts rely on each sender attaching an obj of the type that
				// matches its code; a mismatched type fails with ClassCastException here.
				owner.handleResponse((Pair<Uri, Response>) msg.obj);
				break;
			case 4160:
				owner.removeComponentScopes((ComponentName)msg.obj);
				break;
			case 4128:
				owner.removePackageScopes((String) msg.obj);
				break;
			case 64:
				owner.sendCommandToComponent((ComponentName) msg.obj);
				break;
			case 32:
				owner.sendCommandToPackage((String) msg.obj);
				break;
			case 4096:
				owner.handleInputRequests((Pair<InputContext, ArrayList<PendingRequest>>) msg.obj);
				break;
			case 8192:
				owner.handleSearch((Pair<Uri, ArrayList<SearchResult>>) msg.obj);
				break;
			case 4:
				owner.handleCall((PendingCall) msg.obj);
				break;
			case 128:
				owner.loadModule((ResId)msg.obj);
				break;
			case 4097:
				owner.handleInput((InputContext)msg.obj);
				break;
			case 4352:
				owner.stopDispatching(msg.getTarget());
				break;
			default:
				handled = false;
		}
		return handled;
	}
}
