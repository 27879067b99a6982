/*
 * Result of the download confirmation dialog: confirmed with the checkbox state, or declined with
 * the proceed-on-cancel flag.
 */
package mobi.zenraria.ru.ui.shop;

public interface DownloadConfirmCallback {
    void onConfirmed(boolean shouldDownloadNext);

    void onDeclined(boolean keepDialog);
}
