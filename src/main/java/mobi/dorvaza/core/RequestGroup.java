/*
 * Collects the requests issued from one origin URI, with one ComponentResponses per request, and
 * routes responses and lookups to the entry whose component matches the component encoded in a
 * URI. addRequest rejects a request whose origin differs from the group's. A lookup that finds no
 * matching entry throws NoSuchElementException, so only URIs of added requests may be looked up.
 */
package mobi.dorvaza.core;

import android.content.ComponentName;
import android.net.Uri;

import java.util.ArrayList;
import java.util.NoSuchElementException;

import mobi.dorvaza.base.AssistUris;
import mobi.dorvaza.base.Response;

class RequestGroup
{
    final ResponseStore store;
    private final ArrayList<ComponentResponses> entries;

    final Uri uri;

    RequestGroup(ResponseStore store, Uri origin)
    {
        this.store = store;
        this.entries = new ArrayList<ComponentResponses>();
        this.uri = origin;
    }

    public void addRequest(RequestInfo request)
    {
        Uri origin = request.getOriginUri();
        Uri destination = request.getRequestUri();
        // The identity check lets the same instance, including null on both sides, pass before
        // equals is called.
        if (this.uri != origin && !this.uri.equals(origin))
        {
            throw new IllegalStateException(String.format(
                    "Incompatible origin %s for request %s",
                    origin, destination
            ));
        }
        ComponentName component = AssistUris.getComponent(destination);
        entries.add(
                new ComponentResponses(store, component, request)
        );
    }

    public void removeRequest(Uri origin)
    {
        ComponentResponses responses = findComponentResponses(origin);
        responses.removeResponse(origin);
    }

    public void storeResponse(Response response)
    {
        findComponentResponses(response.getUri())
                .storeResponse(response);
    }

    private ComponentResponses findComponentResponses(Uri destination)
    {
        ComponentName component = AssistUris.getComponent(destination);
        // If two requests target the same component, the entry added first always wins.
        for (ComponentResponses responses : entries)
        {
            if (responses.component.equals(component))
            {
                return responses;
            }
        }
        throw new NoSuchElementException(destination.toString());
    }

    public ResponseEntry getResponse(Uri uri)
    {
        return findComponentResponses(uri).getResponse(uri);
    }

    public RequestInfo getRequestInfo(Uri uri)
    {
        return findComponentResponses(uri).getRequestInfo();
    }
}
