/*
 * Checks that a QueueHandler made by HandlerThreads holds every message until release is called,
 * then passes them to its target handler in the order sent; a message sent after release follows
 * the held ones.
 */
package mobi.dorvaza.thread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueueHandlerTest {

    @Test
    public void messagesWaitForTheReleaseAndKeepTheirOrder() {
        final List<String> got = new ArrayList<>();
        // Records each message as "what:obj"; add returns true, so the callback counts the message
        // as handled.
        Handler target = new Handler(Looper.getMainLooper(), msg -> got.add(msg.what + ":" + msg.obj));
        QueueHandler queue = HandlerThreads.createQueueHandler("queue", target);

        queue.obtainMessage(512).sendToTarget();
        queue.obtainMessage(1, "привет").sendToTarget();
        // Idling both loopers runs whatever is pending, so an empty list shows the messages are
        // held and not merely delayed.
        shadowOf(queue.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, got.size());

        queue.release();
        // After release this message joins behind the two held ones, giving three in order.
        queue.obtainMessage(20480, "error").sendToTarget();
        shadowOf(queue.getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("512:null", "1:привет", "20480:error"), got);
    }
}
