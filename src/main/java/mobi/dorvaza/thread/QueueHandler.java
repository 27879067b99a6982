package mobi.dorvaza.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * A handler on its own thread that hands every message on, in order, to a target handler.
 */
public class QueueHandler extends Handler {
    private final Handler target;

    public QueueHandler(Looper looper, Handler target) {
        super(looper);
        this.target = target;
    }

    @Override
    public void handleMessage(Message msg) {
        target.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj).sendToTarget();
    }
}
