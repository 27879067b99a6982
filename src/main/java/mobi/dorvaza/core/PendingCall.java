/*
 * Turns either a queued pending request or a grammar match into a request that can be sent to an
 * agent, and remembers the scope whose reply that request expects. The match constructor picks the
 * action from the low four bits of control, builds a token from the matched pattern and decides
 * the reply scope. buildRequest layers the extras cached for the request URI through the
 * dispatcher's two merges and readdresses the request to its destination. toPendingCall pairs the
 * built request with the recorded scope.
 */
package mobi.dorvaza.core;

import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;

import mobi.dorvaza.base.AssistUris;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.ResId;
import mobi.dorvaza.base.Scope;
import mobi.dorvaza.base.Token;
import mobi.dorvaza.core.pattern.PatternRequest;
import mobi.dorvaza.core.pattern.PatternSettings;
import mobi.dorvaza.spl.matcher.strategy.MatchResult;

/** Internal proxy class used to handle pending requests. */
class PendingCall
{
    final Dispatcher owner;

    private final PendingRequest request;
    private final String query;
    private final Scope scope;

    /**
     * Prepares a pending call from a pending request.
     */
    public PendingCall(Dispatcher owner, PendingRequest sourceRequest, String match)
    {
        this.owner = owner;
        this.request = sourceRequest;
        this.query = match;
        // The scope comes from the cache entry for the request URI, so it is null when the cache
        // returns none.
        this.scope = owner.cache.getScope(sourceRequest.getUri());
    }

    /**
     * Prepares a pending call from a successful match.
     */
    public PendingCall(Dispatcher owner, InputContext input, Scope scope, MatchResult result, int control)
    {
        this.owner = owner;

        ComponentName component = scope.getComponent();

        PatternRequest patternRequest = (PatternRequest) result.value;
        PatternSettings settings = patternRequest.settings;

        // let's calculate current action
        String action;
        ResId commandRes;
        // Only the low nibble chooses the action. For example, control 0x11 gives 1, a modal
        // cancel, and both modal cases reuse the input's resolved resource id instead of the
        // pattern's id. Any other value, including 0, sends a plain command.
        switch (control & 0x0f)
        {
            case 1:
                action = "mobi.dorvaza.intent.action.MODAL_CANCEL";
                commandRes = input.getResId();
                break;
            case 2:
                action = "mobi.dorvaza.intent.action.MODAL_FAIL";
                commandRes = input.getResId();
                break;
            default:
                action = "mobi.dorvaza.intent.action.COMMAND";
                commandRes = settings.id;
                break;
        }

        Token token = owner.createToken(input.getInputQuery(), result, patternRequest);
        PendingRequest.Builder builder = new PendingRequest.Builder();
        builder.setAction(action);
        builder.setComponent(component);
        builder.setResId(commandRes);
        builder.setToken(token);
        request = builder.build(input.getUri());
        query = input.getQuery();
        
        // When the pattern's id is itself a loaded module, the reply scope is that module.
        // Otherwise the input's current scope is kept only if it is the pattern's parent, and in
        // every other case no scope is recorded.
        if (owner.matcher.findModule(settings.id) != null)
        {
            this.scope = new Scope(component, settings.id, 0);
        }
        else
        {
            Scope currentScope = input.getCurrentScope();
            if (currentScope != null && currentScope.getResId().equals(settings.parentId))
            {
                this.scope = currentScope;
            }
            else
            {
                this.scope = null;
            }
        }
    }

    public PendingRequest getPendingRequest()
    {
        return request;
    }

    private Uri buildUri(ComponentName local)
    {
        return AssistUris.buildUri(
                owner.getAuthority(),
                owner.getLocale(),
                local,
                query
        );
    }

    public Request buildRequest()
    {
        Uri uri = request.getUri();
        ComponentName destination = request.getComponent();
        Bundle cached = owner.cache.getExtras(uri, destination);
        Bundle forComponent = owner.mergeExtras(destination, cached);
        // The component-level merge runs first, and its result feeds the merge done with a null
        // component.
        Bundle forHost = owner.mergeExtras(null, forComponent);

        // The new URI combines the dispatcher's authority and locale with the destination
        // component and this call's query.
        Uri result = buildUri(destination);

        return new Request(request, result, forHost);
    }

    public RequestInfo toPendingCall()
    {
        Request rhs = buildRequest();
        return new RequestInfo(rhs, scope);
    }
}
