package mobi.dorvaza.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Makes handlers on threads of their own.
 */
public class HandlerFactory {
    /**
     * Starts a new HandlerThread of the given name and returns its looper.
     */
    public static Looper create(String name) {
        HandlerThread thread = new HandlerThread(name);
        thread.start();
        // getLooper waits until the new thread has prepared its looper, so the result is ready to
        // use.
        return thread.getLooper();
    }

    /**
     * A null callback leaves messages to the Handler's own handleMessage.
     */
    public static Handler createHandler(String name, Handler.Callback callback) {
        // Each call starts its own thread.
        return new Handler(create(name), callback);
    }
}
