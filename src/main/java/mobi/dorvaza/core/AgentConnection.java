/*
 * Binds to one agent service using a command intent that carries the owner's session, and buffers
 * intents until the remote executor is available. enqueue adds an intent to the queue and, once
 * connected, posts this Runnable to the owner's main-looper handler. onServiceConnected drains the
 * queue at once. run sends the queued intents in order and removes each one whether or not the
 * remote call succeeds. unbind and onServiceDisconnected cancel pending drains and clear the
 * binder, but leave queued intents in place.
 */
package mobi.dorvaza.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayDeque;
import java.util.Iterator;

import mobi.dorvaza.base.IntentExecutor;
import mobi.dorvaza.base.IntentExecutorStub;
import mobi.dorvaza.core.util.CoreLog;

/**
 * Wrapper class which holds agent connection and outgoing message queue.
 */
class AgentConnection
implements ServiceConnection, Runnable
{
	final AgentManager owner;

	private volatile IntentExecutor binder;
	private final ComponentName component;
	private final ArrayDeque<Intent> queue;

	public AgentConnection(AgentManager owner, ComponentName component)
	{
		this.owner = owner;
		this.queue = new ArrayDeque<Intent>();
		this.component = component;
	}

	final boolean bind()
	{
		CoreLog.traceFormat("Binding to agent %s", component.flattenToShortString());

		Intent intent = new Intent();
		intent.setAction("mobi.dorvaza.intent.action.COMMAND");
		intent.setComponent(component);
		intent.putExtra("mobi.dorvaza.intent.extra.SESSION", owner.session);

		return owner.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	public void unbind()
	{
		CoreLog.traceFormat("Unbinding from agent %s", component.flattenToShortString());
		this.owner.handler.removeCallbacks(this);
		this.owner.context.unbindService(this);
		this.binder = null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.binder = IntentExecutorStub.asInterface(service);
		// Intents enqueued before the connection existed are sent here, because enqueue posts
		// nothing while binder is null.
		run();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.owner.handler.removeCallbacks(this);
		this.binder = null;
	}

    public void enqueue(Intent intent) {
		synchronized (queue) {
			queue.add(intent);
		}
		if (binder != null) {
			owner.handler.post(this);
		}
	}

	@Override
	public void run()
	{
		synchronized (queue)
		{
			Iterator<Intent> iterator = queue.iterator();
			// The binder check inside the loop stops draining if a disconnect clears the field
			// partway through; the remaining intents stay queued.
			while (iterator.hasNext() && binder != null)
			{
				try
				{
					Intent intent = iterator.next();
					binder.execute(intent);
				}
				catch (RemoteException e)
				{
					CoreLog.errorWithThrowable("Exception when communicating with agent " + component, e);
				}
				finally
				{
					// Removal is in finally, so an intent is dropped even when execute threw and
					// is never retried.
					iterator.remove();
				}
			}
		}
	}
}
