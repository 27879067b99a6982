package mobi.zenraria.ru.ui.shop;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A ResultReceiver made with a Handler gets its results on that Handler's thread, as on a
 * device (Robolectric's own shadow calls it on the sender's thread).
 */
@Implements(ResultReceiver.class)
public class HandlerResultReceiver {
    @RealObject
    ResultReceiver real;

    @Implementation
    protected void send(final int resultCode, final Bundle resultData) {
        // The real receiver's private field, read by reflection. It is null when the receiver was
        // made without a Handler, and then delivery happens at once.
        Handler handler = ReflectionHelpers.getField(real, "mHandler");
        Runnable delivery = () -> ReflectionHelpers.callInstanceMethod(real, "onReceiveResult",
                ClassParameter.from(int.class, resultCode), ClassParameter.from(Bundle.class, resultData));
        if (handler != null) {
            // Delivery waits until that Handler's looper runs, so the caller sees the result only
            // after the test idles it.
            handler.post(delivery);
        } else {
            delivery.run();
        }
    }
}
