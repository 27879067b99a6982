/*
 * Static entry points for the download code: createListener builds a MessengerCallback that
 * forwards listener events through a Messenger, createConnection builds a ServiceConnector that
 * binds to the given service class, and both startDownload overloads pass their arguments
 * unchanged to DownloaderService.startDownload and return its result.
 */
package mobi.zenraria.ru.download.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Messenger;

public class DownloadHelper {
    public static DownloadListener createListener(Messenger messenger) {
        return new MessengerCallback(messenger);
    }

    public static DownloadConnection createConnection(DownloadListener downloadListener, Class<?> class_) {
        return new ServiceConnector(downloadListener, class_);
    }

    public static int startDownload(Context context, PendingIntent pendingIntent, Class<?> class_, String string, String string2, int... arrn) {
        return DownloaderService.startDownload(context, pendingIntent, class_, string, string2, arrn);
    }

    public static int startDownload(Context context, Intent intent, Class<?> class_, String string, String string2, int... arrn) {
        return DownloaderService.startDownload(context, intent, class_, string, string2, arrn);
    }
}
