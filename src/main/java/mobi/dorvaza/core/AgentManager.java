package mobi.dorvaza.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;

import mobi.dorvaza.base.Session;
import mobi.dorvaza.core.util.CoreLog;

/**
 * Connection manager class, which allows initiating and maintaining connections to agents.
 */
public class AgentManager
{
	private final HashMap<ComponentName, AgentConnection> connections;
	final Context context;
	final Session session;
	final Handler handler;
	
	/**
	 * Constructs an instance of agent manager with current session and application context.
	 * 
	 * @param context current application context
	 * @param session session to be passed to all connected agents
	 */
	public AgentManager(Context context, Session session)
	{
		this.connections = new HashMap<ComponentName, AgentConnection>();
		this.context = context;
		this.session = session;
		this.handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Initiates service connection to a provided agent (if not already connected),
	 * and queues provided request for later dispatching.
	 * 
	 * @param request the request to be dispatched to the agent component.
	 */
	protected void dispatch(Intent request)
	{
		ComponentName component = request.getComponent();
		AgentConnection connection = connectionFor(component);
		connection.enqueue(request);
	}

	private AgentConnection connectionFor(ComponentName component)
	{
		AgentConnection connection;

		// One connection per component is kept and reused. A new one is stored only after bind()
		// succeeds.
		if (this.connections.containsKey(component))
		{
			connection = this.connections.get(component);
		}
		else
		{
			connection = new AgentConnection(this, component);
			if (!connection.bind())
			{
				// A failed bind is not cached, so the next dispatch to the same component tries to
				// bind again.
				throw new RuntimeException(
					"Unable to connect to " + component.flattenToShortString()
				);
			}
			connections.put(component, connection);
		}

		return connection;
	}

	/**
	 * Unbinds from all connected agents. Any queued messages in agent connections
	 * will be discarded.
	 */
	public void unbindAll()
	{
		CoreLog.traceFormat("Unbinding from %d agents", connections.size());
		// Removing through the iterator empties the map, so later dispatches bind afresh.
		Iterator<AgentConnection> iterator = connections.values().iterator();
		while (iterator.hasNext())
		{
			iterator.next().unbind();
			iterator.remove();
		}
	}
}
