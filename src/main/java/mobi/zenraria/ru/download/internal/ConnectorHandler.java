/*
 * Dispatches messages arriving on a ServiceConnector's own Messenger to that connector's
 * DownloadListener, choosing by message.what: 10 carries an int under "newState", 11 a
 * DownloadProgressInfo under "progress", and 12 a Messenger under "EMH"; any other code is
 * ignored.
 */
package mobi.zenraria.ru.download.internal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

class ConnectorHandler
extends Handler {
    final ServiceConnector connector;

    ConnectorHandler(ServiceConnector connector) {
        this.connector = connector;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 11: {
                DownloadProgressInfo downloadProgressInfo;
                Bundle bundle = message.getData();
                // Progress is delivered only while the connector holds a context, that is after
                // connect and before disconnect; the context's class loader is set on the bundle
                // so the parcelable can be rebuilt from it.
                if (this.connector.context != null) {
                    bundle.setClassLoader(this.connector.context.getClassLoader());
                    downloadProgressInfo = (DownloadProgressInfo)message.getData().getParcelable("progress");
                    this.connector.callback.onProgress(downloadProgressInfo);
                }
                return;
            }
            case 10: {
                this.connector.callback.onStateChanged(message.getData().getInt("newState"));
                return;
            }
            case 12: {
                this.connector.callback.onBound((Messenger)message.getData().getParcelable("EMH"));
                return;
            }
        }
    }
}
