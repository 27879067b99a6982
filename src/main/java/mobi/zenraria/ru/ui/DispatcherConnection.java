/*
 * Binds the activity to the dispatcher service and relays the service's callbacks to the
 * activity's handlers as numbered messages. On connect it registers itself as result listener,
 * copies the dispatcher's origin to the activity, hides the progress, releases queued messages and
 * may start a background query of search results. Disconnect removes the listener, clears the
 * origin and shows the progress again. Request and input callbacks each post a fixed sequence of
 * codes to uiHandler; MessageCallback has a case for each of these codes.
 */
package mobi.zenraria.ru.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.util.Pair;

import java.util.List;

import mobi.dorvaza.base.AssistUris;
import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.core.CoreService;
import mobi.dorvaza.core.DispatcherService;
import mobi.dorvaza.core.ResultListener;
import mobi.dorvaza.core.SearchResult;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.content.BinderServiceConnection;
import mobi.zenraria.ru.util.TraceLog;

class DispatcherConnection extends BinderServiceConnection implements Runnable, ResultListener
{
	final HomeActivity activity;

	@Override
	 protected void onBinderConnected(IBinder binder)
	 {
		// The binder is cast to CoreService, so the bound service must return a CoreService
		// binder.
		bindDispatcher((CoreService) binder);
	 }
	
	@Override
	 protected void onBinderDisconnected(IBinder binder)
	 {
		unbindDispatcher((CoreService) binder);
	 }
	
	protected DispatcherConnection(HomeActivity activity, Intent intent)
	{
		// The caller's intent is copied before its target class is set, so the intent that was
		// passed in keeps its own component.
		super(new Intent(intent).setClass(AssistantApplication.getAppContext(), DispatcherService.class), Context.BIND_AUTO_CREATE);
		this.activity = activity;
		// The progress stays visible until bindDispatcher hides it.
		activity.connectionProgress.show();
	}

	protected void bindDispatcher(CoreService dispatcher)
	{
		dispatcher.setListener(this);
		
		activity.origin = dispatcher.getOrigin();
		activity.connectionProgress.hide();
		// Messages queued before the connection (input, errors, the startup request) go on now.
		activity.queueHandler.release();
		// The flag is cleared before the thread starts, so a later reconnect queries again only if
		// the activity sets the flag anew.
		if (activity.loadSearchResultsOnConnect)
		{
			activity.loadSearchResultsOnConnect = false;
			new Thread(this).start();
		}
	}

	protected void unbindDispatcher(CoreService dispatcher)
	{
		activity.connectionProgress.show();

		// Clearing origin marks that no dispatcher is connected for code that reads
		// activity.origin.
		activity.origin = null;
		dispatcher.setListener((ResultListener) null);
	}

	@Override
	public void onResponsePrepared(Uri uri, Response response)
	{
		// Responses go to listenerHandler rather than uiHandler. Code 1280 is MessageCallback's
		// MSG_PREPARE_RESPONSE case, which calls createResponseBubble.
		Message.obtain(activity.listenerHandler, 1280, Pair.create(uri, response)).sendToTarget();
	}

	@Override
	public void onRequestProcessing(PendingRequest request, String requestId)
	{
		Uri uri = request.getUri();
		// requestId must be a decimal integer, or parseInt throws NumberFormatException.
		int id = Integer.parseInt(requestId);
		activity.currentRequestId = requestId;
		TraceLog.debug(8,
			String.format("Processing request %2$s from %1$s", TraceLog.uriToString(uri), id), "    " + activity);
		// The order matters: later responses are stripped and obsolete requests are cleared before
		// the progress bubble for this request is added with inProgress true.
		sendStripResponsesAfter(uri);
		sendStripObsoleteRequests();
		sendCreateResponses(id, true);
	}

	@Override
	public void onInputProcessing(PendingInput input, String requestId)
	{
		Uri uri = input.getUri();
		String text = input.getText();
		int id = Integer.parseInt(requestId);
		activity.currentRequestId = requestId;
		TraceLog.debug(
			8,
			String.format("Processing input %3$s \"%2$s\" from %1$s", TraceLog.uriToString(uri), text,
				requestId), "    " + activity);
		sendStripResponsesAfter(uri);
		sendStripObsoleteRequests();
		sendCreateInput(input, id);
		// For input, the user bubble is added before the progress bubble, which is posted with
		// inProgress false.
		sendCreateResponses(id, false);
	}

	private void sendStripObsoleteRequests()
	{
		Message.obtain(activity.uiHandler, 4096).sendToTarget();
	}

	private void sendCreateInput(PendingInput input, int requestId)
	{
		Message.obtain(activity.uiHandler, 12288, requestId, 0, input).sendToTarget();
	}

	private void sendStripResponsesAfter(Uri uri)
	{
		// arg1 stays -1 unless the isValid check leads to the request id being parsed from the
		// URI.
		int requestId = -1;
		if (!AssistUris.isValid(uri))
		{
			requestId = Integer.parseInt(AssistUris.getRequestId(uri));
		}
		Message.obtain(activity.uiHandler, 8192, requestId, 0).sendToTarget();
	}

	private void sendCreateResponses(int requestId, boolean inProgress)
	{
		Message.obtain(activity.uiHandler, 16384, requestId, inProgress ? 1 : 0)
			.sendToTarget();
	}

	@Override
	public void run()
	{
		// Runs on the thread started in bindDispatcher, so the query does not block the main
		// thread.
		List<SearchResult> array = ((CoreService) asBinder()).querySearchResults(activity.origin);
		// The result is posted only if the connection is still bound, because it may have been
		// disconnected while the query ran.
		if (isBound())
		{
			Message.obtain(activity.uiHandler, 131072, array).sendToTarget();
		}
	}
}
