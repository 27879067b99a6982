package mobi.zenraria.ru.download.internal;

import android.os.Messenger;

/**
 * The service side a client talks to: the client hands over the Messenger it listens on.
 */
public interface MessageSender {
    /**
     * When the same client calls again, its listener is replaced rather than a second one added.
     */
    void onClientUpdated(Messenger clientMessenger);
}
