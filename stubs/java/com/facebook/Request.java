// Stand-in for the Facebook Android SDK 3 Request (Graph API calls): not the real SDK, and no
// network. A request of an open session completes (the photo or status counts as posted); one of a
// session that is not open answers with an error. executeAsync answers on the main thread.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session session;
    private final Callback callback;
    private final Bundle parameters = new Bundle();

    private Request(Session session, Callback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
        Request request = new Request(session, callback);
        request.parameters.putParcelable("picture", image);
        return request;
    }

    public static Request newStatusUpdateRequest(Session session, String message, Callback callback) {
        Request request = new Request(session, callback);
        request.parameters.putString("message", message);
        return request;
    }

    public Bundle getParameters() {
        return parameters;
    }

    public Response executeAndWait() {
        return new Response(session == null || !session.isOpened() ? new FacebookRequestError(
                "Session: an attempt was made to request on a session that is not open") : null);
    }

    public void executeAsync() {
        // Returns nothing, where the SDK returns a RequestAsyncTask.
        final Response response = executeAndWait();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
