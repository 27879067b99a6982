/*
 * Callback for the outcome of an APK download: a file on success, an error, or cancellation.
 */
package mobi.zenraria.ru.ui.shop;

import java.io.File;

import mobi.zenraria.ru.util.AppException;

public interface ApkDownloadCallback {
    void onDownloadSuccess(File apk);

    void onDownloadError(AppException ex);

    void onDownloadCancelled();
}
