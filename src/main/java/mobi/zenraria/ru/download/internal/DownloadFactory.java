/*
 * Static factory: one method wraps a Messenger in a MessengerSender, the other wraps a
 * MessageSender in a DownloadConnectionImpl.
 */
package mobi.zenraria.ru.download.internal;

import android.os.Messenger;

public class DownloadFactory {
    public static MessageSender createSender(Messenger messenger) {
        return new MessengerSender(messenger);
    }

    public static DownloadConnection createConnector(MessageSender messageSender) {
        return new DownloadConnectionImpl(messageSender);
    }
}
