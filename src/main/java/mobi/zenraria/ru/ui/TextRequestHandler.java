/*
 * Turns a message code into a text-agent request. Any code other than -1 is used as a resource id
 * and sent through the core service's session, with the activity's origin as the URI.
 */
package mobi.zenraria.ru.ui;

import android.content.ComponentName;
import android.os.Handler;
import android.os.Message;

import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.ResId;
import mobi.dorvaza.base.Session;
import mobi.dorvaza.core.CoreService;
import mobi.zenraria.ru.builtin.text.TextAgent;

class TextRequestHandler extends Handler
{
	final HomeActivity activity;

	TextRequestHandler(HomeActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		int request = msg.what;
		// -1 carries no request
		if (request == -1)
		{
			// do nothing
		}
		else
		{
			// Expects the core connection's binder to be a CoreService that can supply a session.
			CoreService binder = (CoreService) activity.coreConnection.asBinder();
			Session session = binder.getSession();
			
			// The message code becomes the ResId, so senders must post valid resource ids as the
			// what value.
			final PendingRequest r = new PendingRequest(activity.origin, new ComponentName(activity,
				TextAgent.class), new ResId(activity, request), null);
			session.sendRequest(r);
		}
	}

}
