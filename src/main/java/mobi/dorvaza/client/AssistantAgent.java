/*
 * Routes an assistant agent's incoming actions to hooks that subclasses override. Two named
 * actions go to onBubbleClick and onWelcome, and every other action goes to the parent service.
 * Binding with the list action returns a list adapter as the binder. Activity results arrive
 * through the nested receiver, which passes its stored arguments to dispatchActivityResult; that
 * method unpacks the request and response before calling onActivityResult.
 */
package mobi.dorvaza.client;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import mobi.dorvaza.base.AgentService;
import mobi.dorvaza.base.Request;
import mobi.dorvaza.base.Response;
import mobi.dorvaza.client.content.BubbleListAdapter;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public abstract class AssistantAgent extends AgentService {

    /**
     * Forwards a result to the agent field, so that field must be set before any result is sent.
     * The Intent is read from resultData under Intent.EXTRA_INTENT.
     */
    static class ActivityResultReceiver extends ResultReceiver {

        AssistantAgent agent;
        private Bundle arguments;
        private int requestCode;

        protected ActivityResultReceiver() {
            // With a null Handler, ResultReceiver runs onReceiveResult on whichever thread calls
            // send.
            super((Handler) null);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            Intent data = (Intent) resultData.getParcelable(Intent.EXTRA_INTENT);
            agent.dispatchActivityResult(arguments, requestCode, resultCode, data);
        }
    };

    public AssistantAgent() {
    }

    @Override
    protected abstract void onCommand(final Request request);

    @Override
    protected void dispatchAction(String action, Request request) {

        if ("mobi.dorvaza.intent.action.BUBBLE_CLICK".equals(action)) {
            onBubbleClick(request);

        } else if ("mobi.dorvaza.intent.action.WELCOME".equals(action)) {
            onWelcome(request);

        }
        else {
            super.dispatchAction(action, request);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        if ("mobi.dorvaza.intent.action.LIST".equals(action)) {
            // The adapter itself is the binder for this connection, and the intent's data URI and
            // extras become its arguments.
            return createListAdapter(intent.getData(), intent.getExtras());

        } else {
            return super.onBind(intent);
        }
    }

    /**
     * The default hooks throw UnsupportedOperationException, so a subclass that can receive the
     * matching action or bind request must override them.
     */
    protected void onBubbleClick(Request request) {
        throw new UnsupportedOperationException();
    }

    protected void onWelcome(Request request) {
        throw new UnsupportedOperationException();
    }

    protected BubbleListAdapter createListAdapter(Uri uri, Bundle params) {
        throw new UnsupportedOperationException();
    }

    protected void onActivityResult(Request request, Response response, int requestCode, int resultCode, Intent data) {

    }

    protected void dispatchActivityResult(Bundle arguments, int requestCode, int resultCode, Intent data) {
        // A null arguments bundle gives null for both the request and the response instead of
        // failing.
        onActivityResult(arguments != null ? (Request) arguments.getParcelable("mobi.dorvaza.agent.arg.REQUEST") : null,
                arguments != null ? (Response) arguments.getParcelable("mobi.dorvaza.agent.arg.RESPONSE") : null,
                requestCode, resultCode, data);
    }

}
