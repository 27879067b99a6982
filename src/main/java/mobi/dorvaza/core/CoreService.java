/*
 * Declares the operations a bound client calls on the service binder, and adds final aliases that
 * each only forward to one of the six abstract methods. A subclass therefore defines all behavior,
 * and every alias follows it. Paired names share one implementation: processInput and sendInput
 * both reach submitInput, and querySearchResults and getShortcuts both reach getCategories.
 */
package mobi.dorvaza.core;

import android.net.Uri;
import android.os.Binder;

import java.util.List;

import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Session;

//-------------------------------------------------------------------------------------------------
/**
 * The binder API the UI casts DispatcherService's binder to; CoreServiceStub implements it.
 */
public abstract class CoreService extends Binder
{
	//---------------------------------------------------------------------------------------------
	public abstract Uri getUri();

	//---------------------------------------------------------------------------------------------
	public abstract Session getSession();

	//---------------------------------------------------------------------------------------------
	public abstract void submit(ResultListener listener);

	//---------------------------------------------------------------------------------------------
	public abstract void submitInput(PendingInput input);

	//---------------------------------------------------------------------------------------------
	public abstract void submitRequest(PendingRequest request);

	//---------------------------------------------------------------------------------------------
	public abstract List<SearchResult> getCategories(Uri uri);

	//---------------------------------------------------------------------------------------------
	public final Uri getOrigin()
	{
		// The conversation starts at the root URI the service was bound with.
		return getUri();
	}

	//---------------------------------------------------------------------------------------------
	public final void setListener(ResultListener listener)
	{
		// This class has no fields, so whether and where the listener is kept is decided by the
		// subclass's submit.
		submit(listener);
	}

	//---------------------------------------------------------------------------------------------
	public final void processInput(PendingInput input)
	{
		// Same path as sendInput: both end in submitInput, so input handling changes in that one
		// method.
		submitInput(input);
	}

	//---------------------------------------------------------------------------------------------
	public final void sendInput(PendingInput input)
	{
		// The method is final, so its behavior can only change through submitInput.
		submitInput(input);
	}

	//---------------------------------------------------------------------------------------------
	public final void sendRequest(PendingRequest request)
	{
		// Passes the request through as is; any handling of null is up to submitRequest.
		submitRequest(request);
	}

	//---------------------------------------------------------------------------------------------
	public final List<SearchResult> querySearchResults(Uri uri)
	{
		// Returns exactly what getCategories gives for this uri, with no filtering or copying
		// here.
		return getCategories(uri);
	}

	//---------------------------------------------------------------------------------------------
	public final List<SearchResult> getShortcuts(Uri uri)
	{
		// Shortcuts and search results come from the same getCategories call, so for one uri both
		// give the same result.
		return getCategories(uri);
	}
}
