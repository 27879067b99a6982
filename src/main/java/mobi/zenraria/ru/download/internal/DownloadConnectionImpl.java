/*
 * Message 1 carries a client's Messenger in its data under the key EMH. The handler unpacks that
 * Messenger and passes it to the MessageSender given at construction.
 */
package mobi.zenraria.ru.download.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Service-side end: its Messenger is what the service returns from onBind, and the messages
 * MessengerSender sends are handed to the MessageSender.
 */
class DownloadConnectionImpl implements DownloadConnection {
    private final MessageSender target;
    private final Messenger messenger;

    DownloadConnectionImpl(MessageSender messageSender) {
        this.target = messageSender;
        // The handler is bound to the main looper, so onClientUpdated always runs on the main
        // thread, whichever thread sent the message.
        this.messenger = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 1) {
                    // The class loader is set before the Bundle is unparcelled, so the Messenger
                    // inside it can be rebuilt.
                    message.getData().setClassLoader(Messenger.class.getClassLoader());
                    target.onClientUpdated((Messenger) message.getData().getParcelable("EMH"));
                }
            }
        });
    }

    /**
     * Both lifecycle hooks do nothing. The service hands out this Messenger from onBind instead.
     */
    @Override
    public void connect(Context context) {
    }

    @Override
    public void disconnect(Context context) {
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }
}
