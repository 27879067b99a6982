/*
 * Holds the responses that one component returned for one request, keyed by the response id taken
 * from each response URI. storeResponse merges the new response with the entry the store already
 * holds for the origin of that URI's group, so extras accumulate across rounds. getResponse throws
 * instead of returning null.
 */
package mobi.dorvaza.core;

import android.content.ComponentName;
import android.net.Uri;

import java.util.HashMap;
import java.util.NoSuchElementException;

import mobi.dorvaza.base.AssistUris;
import mobi.dorvaza.base.Response;

class ComponentResponses
{
    final ResponseStore store;
    private final HashMap<String, ResponseEntry> responses;

    private final RequestInfo requestInfo;
    final ComponentName component;

    ComponentResponses(ResponseStore store, ComponentName component,
                              RequestInfo request)
    {
        this.store = store;
        this.responses = new HashMap<String, ResponseEntry>();
        this.requestInfo = request;
        this.component = component;
    }

    public void removeResponse(Uri destination)
    {
        String key = AssistUris.getResponseId(destination);
        responses.remove(key);
    }

    public void storeResponse(Response response)
    {
        String key = AssistUris.getResponseId(response.getUri());
        // let's prepare the merged entry
        ResponseEntry oldEntry = store.getResponseEntry(response.getUri());
        responses.put(key, new ResponseEntry(oldEntry, response));
    }

    public RequestInfo getRequestInfo()
    {
        return requestInfo;
    }

    public ResponseEntry getResponse(Uri uri)
    {
        String key = AssistUris.getResponseId(uri);
        // A missing key raises NoSuchElementException, so callers may only ask for URIs whose
        // responses were stored and not removed.
        ResponseEntry result = responses.get(key);
        if (result == null)
        {
            throw new NoSuchElementException(uri.toString());
        }

        return result;
    }
}
