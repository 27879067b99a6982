/*
 * Binding callbacks for ServiceConnector: on connect the service's binder is wrapped in a
 * Messenger, stored on the connector and handed to its listener's onBound; on disconnect the
 * stored Messenger is set back to null.
 */
package mobi.zenraria.ru.download.internal;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

class ConnectorServiceConnection
implements ServiceConnection {
    final ServiceConnector connector;

    ConnectorServiceConnection(ServiceConnector serviceConnector) {
        this.connector = serviceConnector;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.connector.serviceMessenger = new Messenger(iBinder);
        this.connector.callback.onBound(this.connector.serviceMessenger);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        this.connector.serviceMessenger = null;
    }
}
