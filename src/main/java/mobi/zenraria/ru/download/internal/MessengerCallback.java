/*
 * Listener that turns state and progress events into Messages sent over a Messenger, using the
 * same what codes and bundle keys that ConnectorHandler reads (10 with "newState", 11 with
 * "progress"); onBound does nothing here.
 */
package mobi.zenraria.ru.download.internal;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

class MessengerCallback
implements DownloadListener {
    private Messenger messenger;

    @Override
    public void onStateChanged(int n) {
        Bundle bundle = new Bundle(1);
        bundle.putInt("newState", n);
        this.sendMessage(10, bundle);
    }

    @Override
    public void onProgress(DownloadProgressInfo downloadProgressInfo) {
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("progress", downloadProgressInfo);
        this.sendMessage(11, bundle);
    }

    @Override
    public void onBound(Messenger messenger) {
    }

    private void sendMessage(int n, Bundle bundle) {
        Message message = Message.obtain(null, n);
        message.setData(bundle);
        try {
            this.messenger.send(message);
        }
        catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public MessengerCallback(Messenger messenger) {
        this.messenger = messenger;
    }
}
