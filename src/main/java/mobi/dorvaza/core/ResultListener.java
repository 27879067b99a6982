/*
 * Declares callbacks that report the result string for a processed input or request, and the
 * response prepared for a request URI.
 */
package mobi.dorvaza.core;

import android.net.Uri;

import mobi.dorvaza.base.PendingInput;
import mobi.dorvaza.base.PendingRequest;
import mobi.dorvaza.base.Response;

/**
 * Listener for receiving input, request and response results.
 */
public interface ResultListener
{
	void onInputProcessing(PendingInput pendingInput, String result);

	void onRequestProcessing(PendingRequest pendingRequest, String result);

	void onResponsePrepared(Uri request, Response response);
}
