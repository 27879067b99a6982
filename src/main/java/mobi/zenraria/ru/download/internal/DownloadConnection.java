/*
 * One end of the download service's Messenger link, with connect and disconnect hooks.
 */
package mobi.zenraria.ru.download.internal;

import android.content.Context;
import android.os.Messenger;

public interface DownloadConnection {
    void connect(Context context);

    void disconnect(Context context);

    Messenger getMessenger();
}
