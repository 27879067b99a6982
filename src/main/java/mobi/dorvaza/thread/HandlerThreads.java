/*
 * Builds a QueueHandler on a newly started thread with the given name, forwarding messages to
 * target.
 */
package mobi.dorvaza.thread;

import android.os.Handler;

import mobi.dorvaza.util.HandlerFactory;

public class HandlerThreads {
    public static QueueHandler createQueueHandler(String name, Handler target) {
        return new QueueHandler(HandlerFactory.create(name), target);
    }
}
