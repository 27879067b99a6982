/*
 * Turns intents from a bound client into subclass callbacks and sends results back through a
 * background thread. handleIntent attaches the client's session to the request and runs it through
 * dispatchAction, storing any thrown exception on the request. sendResult packs request and
 * response into a bundle that postMessage queues, and AgentCallback later runs dispatchSafely and
 * then quitLooper. postMessage and quitLooper share the handler and looper fields under the
 * object's lock.
 */
package mobi.dorvaza.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public abstract class AgentService extends BaseService {

	private final Handler.Callback callback = new AgentCallback(this);
	private Handler handler;
	private Looper looper;

	protected abstract void onCommand(Request request);

	/**
	 * The default throws, but when it is reached through dispatchSafely the exception is caught
	 * and stored on the request.
	 */
	protected void onRequestResponse(Request request, Response response, int mask) {
		throw new UnsupportedOperationException();
	}

	protected void onModalFail(Request request) {
		throw new UnsupportedOperationException();
	}

	protected void onModalCancel(Request request) {
		throw new UnsupportedOperationException();
	}

	protected void dispatchBundle(Bundle bundle, int mask) {
		onRequestResponse(
			bundle != null ? (Request) bundle.getParcelable("mobi.dorvaza.agent.arg.REQUEST") : null,
			bundle != null ? (Response) bundle.getParcelable("mobi.dorvaza.agent.arg.RESPONSE") : null,
			mask);
	}

	@Override
	protected void handleIntent(Intent intent, Intent data) {
		// The session comes from the bind intent and the request from the executed one; a request
		// that already holds a session keeps it.
		final Session session = intent.getParcelableExtra("mobi.dorvaza.intent.extra.SESSION");
		final Request request = data.getParcelableExtra("mobi.dorvaza.intent.extra.REQUEST");
		if(request.getSession() == null) {
			request.setSession(session);
		}
		try {
			final String action = data.getAction();
			dispatchAction(action, request);
		} catch(Exception e) {
			request.setException(e);
		}
	}

	/**
	 * An action matching none of the three strings is ignored without error.
	 */
	protected void dispatchAction(String action, Request request) {
		if("mobi.dorvaza.intent.action.COMMAND".equals(action)) {
			onCommand(request);
		} else if("mobi.dorvaza.intent.action.MODAL_CANCEL".equals(action)) {
			onModalCancel(request);
		} else if("mobi.dorvaza.intent.action.MODAL_FAIL".equals(action)) {
			onModalFail(request);
		}
	}
	
	protected final void sendResult(Request request, Response response, int mask) {
		// When both are null no bundle is built, so dispatchBundle passes null for both.
		if(request != null || response != null) {
			final Bundle bundle = new Bundle(2);
			bundle.putParcelable("mobi.dorvaza.agent.arg.REQUEST", request);
			bundle.putParcelable("mobi.dorvaza.agent.arg.RESPONSE", response);
			postMessage(bundle, mask);
		} else {
			postMessage(null, mask);
		}
	}
	
	protected final void performRequest(Request request, Response response, int mask) {
		sendResult(request, response, mask);
	}
	
	// Runs the bundle on a lazily started background thread, which quits once its queue is drained.
	protected final synchronized void postMessage(Bundle bundle, int mask) {
		if(handler == null) {
			final String name = getClass().getName() + "-background";
			final HandlerThread thread = new HandlerThread(name);
			thread.start();
			looper = thread.getLooper();
			handler = new Handler(looper, callback);
		}
		// Removing the pending quit and posting a new one after the dispatch keeps at most one
		// quit queued, always behind the latest bundle.
		handler.removeMessages(AgentCallback.MSG_QUIT_LOOPER);
		Message.obtain(handler, AgentCallback.MSG_DISPATCH_BUNDLE, mask, 0, bundle).sendToTarget();
		Message.obtain(handler, AgentCallback.MSG_QUIT_LOOPER).sendToTarget();
	}

	final void dispatchSafely(Bundle bundle, int mask) {
		try {
			dispatchBundle(bundle, mask);
		} catch(Exception e) {
			try {
				final Request request = (Request) bundle.getParcelable("mobi.dorvaza.agent.arg.REQUEST");
				if(request != null) {
					request.setException(e);
				}
			} catch(Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	synchronized void quitLooper() {
		// A later quit in the queue means more work was posted, so the thread stays. Holding the
		// lock shared with postMessage keeps it from posting to a looper being quit, and the next
		// post then starts a new thread.
		if(handler.hasMessages(AgentCallback.MSG_QUIT_LOOPER)) {
			return;
		}
		looper.quit();
		looper = null;
		handler = null;
	}
	
}
