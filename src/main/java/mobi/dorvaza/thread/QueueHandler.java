package mobi.dorvaza.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A handler on its own thread that hands every message on, in order, to a target handler. It
 * holds the messages until {@link #release()}, as its target can't take them before then (the
 * conversation needs the dispatcher's connection).
 */
public class QueueHandler extends Handler {
    private final Handler target;
    private List<Message> held = new ArrayList<>();

    public QueueHandler(Looper looper, Handler target) {
        super(looper);
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        // The Looper recycles msg once handleMessage returns, so a copy addressed to target is
        // kept instead.
        Message copy = target.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
        // Shares release's lock, so a message arriving during release can't jump ahead of the held
        // ones or be lost.
        synchronized (this) {
            if (held != null) {
                held.add(copy);
            } else {
                copy.sendToTarget();
            }
        }
    }

    /**
     * Hands on the held messages in order; later messages go on at once.
     */
    public synchronized void release() {
        if (held != null) {
            for (Message msg : held) {
                msg.sendToTarget();
            }
            // null marks the queue as released; a second release does nothing.
            held = null;
        }
    }
}
