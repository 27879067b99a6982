/*
 * Binds to a service class and hands it this side's Messenger, whose ConnectorHandler routes
 * incoming messages to the DownloadListener; ConnectorServiceConnection stores the service's
 * Messenger in serviceMessenger once bound. The context that connect stores also gates progress
 * delivery in ConnectorHandler, and disconnect clears it again.
 */
package mobi.zenraria.ru.download.internal;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Messenger;

class ServiceConnector
implements DownloadConnection {
    private boolean bound;
    private ServiceConnection connection;
    Context context;
    DownloadListener callback = null;
    final Messenger messenger;
    Messenger serviceMessenger;
    private Class<?> serviceClass;

    public ServiceConnector(DownloadListener downloadListener, Class<?> class_) {
        this.messenger = new Messenger(new ConnectorHandler(this));
        this.connection = new ConnectorServiceConnection(this);
        this.callback = downloadListener;
        this.serviceClass = class_;
    }

    @Override
    public void connect(Context context) {
        this.context = context;
        Intent intent = new Intent(context, this.serviceClass);
        intent.putExtra("EMH", this.messenger);
        // bound is set only when bindService reports success, so disconnect unbinds only a binding
        // that was actually made.
        if (context.bindService(intent, this.connection, 2)) {
            this.bound = true;
        }
    }

    @Override
    public void disconnect(Context context) {
        if (this.bound) {
            context.unbindService(this.connection);
            this.bound = false;
        }
        this.context = null;
    }

    @Override
    public Messenger getMessenger() {
        return this.messenger;
    }

}
