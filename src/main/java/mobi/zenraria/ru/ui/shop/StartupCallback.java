/*
 * Notified once the startup download finishes; StartupFragment calls it at most once.
 */
package mobi.zenraria.ru.ui.shop;

public interface StartupCallback {

    void onDownloadFinished();
}
