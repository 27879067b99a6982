/*
 * Pairs a request with the scope its reply should be matched against. It can also turn the request
 * into an intent that carries the request's action, its component and the request itself under a
 * REQUEST extra.
 */
package mobi.dorvaza.core;

import android.content.Intent;
import android.net.Uri;

import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Scope;

/**
 * Holder for a request and the scope its reply is expected for.
 */
public final class RequestInfo
{
    private final Request request;
    private final Scope scope;

    public RequestInfo(Request request, Scope scope)
    {
        this.request = request;
        this.scope = scope;
    }

    public Uri getOriginUri()
    {
        return request.getOriginUri();
    }

    public Uri getRequestUri()
    {
        return request.getRequestUri();
    }

    public Scope getScope()
    {
        return scope;
    }

    public Intent toIntent()
    {
        Intent intent = new Intent();
        intent.setAction(request.getAction());
        // The component set here is what AgentManager.dispatch reads to choose an agent
        // connection.
        intent.setComponent(request.getComponent());
        intent.putExtra("mobi.dorvaza.intent.extra.REQUEST", request);
        return intent;
    }
}
