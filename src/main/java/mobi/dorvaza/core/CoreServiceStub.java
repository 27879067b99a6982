/*
 * Wraps one Dispatcher, built and started in the constructor, and passes it both the lifecycle
 * calls from the owning DispatcherService and the client calls. The service's handler and helper
 * go to the dispatcher, which does the actual work.
 */
package mobi.dorvaza.core;

import android.net.Uri;

import java.util.List;

import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Session;

//-------------------------------------------------------------------------------------------------
public class CoreServiceStub extends CoreService
{
	final DispatcherService service;
	private final Dispatcher dispatcher;
    private final Uri uri;

	//---------------------------------------------------------------------------------------------
    CoreServiceStub(DispatcherService service, Uri uri)
    {
		super();
		this.service = service;
        this.uri = uri;
		// getUri reads the URI back from the dispatcher built here, not from the uri field.
		this.dispatcher = new Dispatcher(service, this.uri, service.handler);
        this.dispatcher.addBundleSource(service.helper);
        // start runs first, and startAgents is then called on the value that start returns.
        this.dispatcher.start().startAgents();
    }

	//---------------------------------------------------------------------------------------------
    final void release()
    {
        dispatcher.stop();
    }

	//---------------------------------------------------------------------------------------------
    final void attach()
    {
        // Constructing the stub starts the dispatcher, but input is received only after attach.
        dispatcher.startReceivingInput();
    }

	//---------------------------------------------------------------------------------------------
    final void detach()
    {
        // detach maps to the dispatcher's release, while this class's release maps to the
        // dispatcher's stop.
        dispatcher.release();
	}

	//---------------------------------------------------------------------------------------------
	public Uri getUri()
	{
		return dispatcher.getUri();
	}

	//---------------------------------------------------------------------------------------------
    public Session getSession()
    {
        return dispatcher.getSession();
    }

	//---------------------------------------------------------------------------------------------
    public void submit(ResultListener listener)
    {
        // Only stores the listener in the dispatcher; nothing is dispatched here.
        dispatcher.setListener(listener);
    }

	//---------------------------------------------------------------------------------------------
    public void submitInput(PendingInput input)
	{
        dispatcher.dispatchInput(input);
    }

	//---------------------------------------------------------------------------------------------
    public void submitRequest(PendingRequest request)
    {
        dispatcher.dispatchRequest(request);
    }

	//---------------------------------------------------------------------------------------------
	public List<SearchResult> getCategories(Uri uri)
	{
		// The uri parameter shadows the field, and the search uses the argument.
		return dispatcher.search(uri);
	}
}
