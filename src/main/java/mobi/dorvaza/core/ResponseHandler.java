/*
 * Receives intents sent back by bundle generators and routes them by action to a Dispatcher:
 * pending input, pending requests, or a response for a URI. The dispatcher is held weakly, so this
 * handler does not keep it alive. Once the dispatcher is collected, incoming intents are logged
 * and dropped.
 */
package mobi.dorvaza.core;

import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;

import mobi.dorvaza.base.IntentExecutorStub;
import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.core.util.CoreLog;

//-------------------------------------------------------------------------------------------------
class ResponseHandler extends IntentExecutorStub
{
    //---------------------------------------------------------------------------------------------
    private WeakReference<Dispatcher> dispatcherRef;

    //---------------------------------------------------------------------------------------------
    public ResponseHandler(Dispatcher dispatcher)
    {
        // Fails at construction rather than at the first execute.
        if (dispatcher == null) {
            throw new NullPointerException();
        }

        this.dispatcherRef = new WeakReference<>(dispatcher);
    }

    //---------------------------------------------------------------------------------------------
    // Executes intents from bundle generators
    @Override
    public void execute(Intent intent)
    {
        Dispatcher dispatcher = dispatcherRef.get();
        if (dispatcher == null) {
            CoreLog.error("Cannot put response. Dispatcher was garbage collected");
        } else {
            // The class loader must be set before any getParcelableExtra call, so that the
            // PendingInput, PendingRequest and Response extras are unparcelled with the
            // dispatcher's loader.
            intent.setExtrasClassLoader(dispatcher.getClassLoader());
            String action = intent.getAction();
            // Any other action, including null, matches no branch and is ignored.
            if ("mobi.dorvaza.intent.action.PROCESS_INPUT".equals(action)) {
                PendingInput input = intent.getParcelableExtra("mobi.dorvaza.intent.extra.PENDING_INPUT");
                dispatcher.dispatchInput(input);
            } else if ("mobi.dorvaza.intent.action.PROCESS_REQUEST".equals(action)) {
                PendingRequest pendingRequest = intent.getParcelableExtra("mobi.dorvaza.intent.extra.PENDING_REQUEST");
                dispatcher.dispatchRequest(pendingRequest);
            } else if ("mobi.dorvaza.intent.action.PUT_RESPONSE".equals(action)) {
                Uri uri = intent.getData();
                Response response = intent.getParcelableExtra("mobi.dorvaza.intent.extra.RESPONSE");
                dispatcher.dispatchResponse(uri, response);
            }
        }
    }
}
