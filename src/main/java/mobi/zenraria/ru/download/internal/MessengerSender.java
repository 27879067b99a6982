/*
 * The code 1 and the key EMH match what DownloadConnectionImpl reads. The client's Messenger
 * travels as a Parcelable in the message data.
 */
package mobi.zenraria.ru.download.internal;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Client-side proxy: each call becomes message 1 to the service's Messenger, read by
 * DownloadConnectionImpl.
 */
class MessengerSender implements MessageSender {
    private final Messenger messenger;

    MessengerSender(Messenger messenger) {
        this.messenger = messenger;
    }

    @Override
    public void onClientUpdated(Messenger clientMessenger) {
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("EMH", clientMessenger);
        // The message has no target Handler, because it is delivered through the service's
        // Messenger.
        Message message = Message.obtain(null, 1);
        message.setData(bundle);
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
