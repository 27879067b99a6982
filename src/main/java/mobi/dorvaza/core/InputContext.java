/*
 * Wraps a pending client input together with the query text and two scopes looked up from the
 * dispatcher's cache at construction. The current scope comes from the pending request info stored
 * under the input's URI, and the resolved scope comes from the stored response; each is null when
 * its lookup returns null. getGlobalScope and getPackageScope copy the resolved scope's component,
 * flags and locale onto the dispatcher's cancel or fail module id.
 */
package mobi.dorvaza.core;

import android.net.Uri;

import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.ResId;
import mobi.dorvaza.base.Scope;
import mobi.dorvaza.core.util.Flags;

/** Internal proxy class used to handle inputs from the client. */
class InputContext
{
    private PendingInput input;
    final Dispatcher owner;
    private final Scope scope;
    private final Scope resolvedScope;
    private final String query;

    public InputContext(Dispatcher owner, PendingInput input, String query)
    {
        this.owner = owner;
        this.input = input;
        this.query = query;
        Uri uri = input.getUri();
        RequestInfo pending = owner.cache.getPendingRequestInfo(uri);
        scope = pending != null ? pending.getScope() : null;
        ResponseEntry resolved = owner.cache.getResponse(uri);
        resolvedScope = resolved != null ? resolved.getScope() : null;
    }

    public PendingInput getPendingInput()
    {
        return input;
    }

    public Uri getUri()
    {
        return input.getUri();
    }

    public CharSequence getText()
    {
        return input.getText();
    }

    public String getInputQuery()
    {
        return input.getQuery();
    }

    public String getQuery()
    {
        return query;
    }

    public ResId getResId()
    {
        return resolvedScope != null ? resolvedScope.getResId() : null;
    }

    public Scope getGlobalScope()
    {
        return scopeFor(owner.cancelModule);
    }

    public Scope getResolvedScope()
    {
        return resolvedScope;
    }

    private Scope scopeFor(ResId res)
    {
        // No scope is built when the flag test fails. The test also runs when resolvedScope is
        // null, so its own null handling decides that case.
        return !Flags.hasFlagOne(resolvedScope) ? null :
                new Scope(
                        resolvedScope.getComponent(),
                        res,
                        resolvedScope.getFlags(),
                        resolvedScope.getLocale()
                )
                ;
    }

    public Scope getPackageScope()
    {
        return scopeFor(owner.failModule);
    }

    public Scope getCurrentScope()
    {
        return scope;
    }
}
