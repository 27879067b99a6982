package mobi.dorvaza.core;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.Iterator;
import java.util.NoSuchElementException;

import mobi.dorvaza.base.AssistUris;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.base.Scope;

/**
 * Stores pending requests and their responses, grouped by origin URI.
 */
public final class ResponseStore
{
	/**
	 * Groups are keyed by the integer in the URI's second segment. The order of appends matters to
	 * clearRequestsFrom.
	 */
	private final SparseArray<RequestGroup> groups;

	public ResponseStore() {
		groups = new SparseArray<RequestGroup>();
	}
	
	/** Package events are ignored by this store. */
	public void onPackageEvent(String packageName) {
	}

	/** Component events are ignored by this store. */
	public void onComponentEvent(ComponentName name) {
	}

	/** Retrieve stored ResponseEntry for the origin of the group the given uri belongs to. */
	public final ResponseEntry getResponseEntry(Uri uri)
	{
		RequestGroup group = findGroup(uri);
		// Returns null when the group's origin URI passes isValid. The lookup throws if no group
		// exists.
		return AssistUris.isValid(group.uri) ? null :
				getResponse(group.uri);
	}

	private RequestGroup findGroup(Uri uri)
	{
		// Throws NumberFormatException if the segment is not numeric and NoSuchElementException if
		// no group has that id.
		int groupId = Integer.parseInt(AssistUris.getRequestId(uri));
		int index = groups.indexOfKey(groupId);
		if (index < 0)
		{
			throw new NoSuchElementException(uri.toString());
		}

		return groups.valueAt(index);
	}

	/** Retrieves stored request info for the given uri. */
	public final RequestInfo getPendingRequestInfo(Uri uri)
	{
		if (AssistUris.isValid(uri)) return null;

		RequestGroup group = findGroup(uri);
		return group.getRequestInfo(uri);
	}

	/** Retrieves the callback scope of the stored request, if any. */
	public Scope getScope(Uri uri)
	{
		RequestInfo pendingRequest = getPendingRequestInfo(uri);
		return pendingRequest == null ? null : pendingRequest.getScope();
	}

	/** Retrieves stored response for the given uri. */
	public final ResponseEntry getResponse(Uri uri)
	{
		if (AssistUris.isValid(uri)) return null;
		RequestGroup group = findGroup(uri);
		return group.getResponse(uri);
	}

	public Bundle getExtras(Uri uri, ComponentName component)
	{
		ResponseEntry value = getResponse(uri);
		return value == null ? null : value.getExtras(component);
	}

    public final void addRequest(RequestInfo rhs) {
		Uri origin = rhs.getOriginUri();
		int groupId = Integer.parseInt(AssistUris.getRequestId(rhs.getRequestUri()));
		int index = groups.indexOfKey(groupId);
		RequestGroup group;
		if (index >= 0) {
			group = groups.valueAt(index);
		}
		else {
			// A new group first trims every group appended after the origin's group. If isValid
			// holds for the origin, all groups are cleared.
			clearRequestsFrom(origin);
			group = new RequestGroup(this, origin);
			groups.append(groupId, group);
		}
		group.addRequest(rhs);
	}

	private void clearRequestsFrom(Uri uri)
	{
		if (AssistUris.isValid(uri))
		{
			groups.clear();
		}
		else
		{
			int key = Integer.parseInt(AssistUris.getRequestId(uri));
			int idx = groups.indexOfKey(key);
			if (idx < 0)
			{
				// we don't have the source response registered
				throw new NoSuchElementException(uri.toString());
			}
			// Removes from the end until the source group is the last one. For example, with keys
			// 3, 5 and 9 and a source of 5, only 9 is removed.
			while (idx < groups.size() - 1)
			{
				// drop the groups registered after the source one
				int alreadyRemovedKey = groups.keyAt(groups.size() - 1);
				groups.remove(alreadyRemovedKey);
			}
		}
	}

    public final void storeResponse(Uri origin, Response response)
	{
		if (response != null)
		{
			// The stored request is always removed. A response is saved only when one was given.
			removeRequest(origin);
			storeResponseFor(response);
		}
		else
		{
			removeRequest(origin);
		}
	}

	private void removeRequest(Uri uri) {
		int groupId = Integer.parseInt(AssistUris.getRequestId(uri));
		RequestGroup group = groups.get(groupId);
		if (group != null) {
			group.removeRequest(uri);
		}
	}

	private void storeResponseFor(Response response)
	{
		Uri destination = response.getUri();
		int groupId = Integer.parseInt(AssistUris.getRequestId(destination));
		RequestGroup group = groups.get(groupId);
		if (group != null) {
			group.storeResponse(response);
		}
	}
	
	/**
	 * Later bundles take priority. The result is null if every bundle is null or empty.
	 */
	public static Bundle mergeAll(Bundle...bundles) {
		Bundle mergedResult = null;
		for (Bundle bundle : bundles) {
			mergedResult = mergeBundles(mergedResult, bundle);
		}
		return mergedResult;
	}

	/**
	 * Merges two bundles, values from rhs taking priority over values from lhs.
	 * If lhs is null or empty, rhs is returned; otherwise if rhs is null or empty,
	 * lhs is returned. Keys with null values are dropped from a merged bundle,
	 * and null is returned if nothing remains.
	 */
	public static Bundle mergeBundles(Bundle lhs, Bundle rhs)
	{
		Bundle result;
		// If one side is null or empty, the other is returned as is, so any null values in it
		// remain.
		if (lhs == null || lhs.isEmpty())
		{
			result = rhs;
		}
		else if (rhs == null || rhs.isEmpty())
		{
			result = lhs;
		}
		else
		{
			result = new Bundle();
			result.putAll(lhs);
			result.putAll(rhs);

			Iterator<String> iterator = result.keySet().iterator();
			while (iterator.hasNext())
			{
				if (result.get(iterator.next()) == null)
				{
					iterator.remove();
				}
			}

			if (result.isEmpty())
			{
				result = null;
			}
		}
		return result;
	}
}
