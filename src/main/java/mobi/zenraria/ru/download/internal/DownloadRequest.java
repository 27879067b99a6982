package mobi.zenraria.ru.download.internal;

import java.io.File;

import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.network.FileDownloadRequest;
import mobi.zenraria.ru.serverapi.model.DownloadItem;
import mobi.zenraria.ru.util.AppException;

/**
 * One artifact's download into its default file; on success the item's DownloadInfo holds status
 * 200 and the file's size.
 */
class DownloadRequest {
    /**
     * Status given to a failure that has no HTTP status of its own (network or storage error).
     */
    static final int STATUS_TRANSFER_ERROR = 495;

    final DownloadItem item;

    DownloadRequest(DownloadItem item) {
        this.item = item;
    }

    void run() throws DownloadException {
        DownloadInfo info = item.getDownloadState();
        // A null uri throws NullPointerException here, outside the try, so it never becomes a
        // DownloadException.
        String url = info.uri;
        // Only https URLs get the access token, as ArtifactChecker does.
        if (url.startsWith("https")) {
            url += "?token=" + SessionManager.getInstance().getAccessToken();
        }
        File target = item.getDefaultFile();
        try {
            File file = new FileDownloadRequest(url, null, target.getPath(), true).call();
            info.filename = file.getPath();
            // Both counters take the file length, so a finished artifact shows full progress.
            info.currentBytes = file.length();
            info.totalBytes = file.length();
            info.status = 200;
        } catch (AppException e) {
            // Codes outside 400..599 become 495: a code of 0 is stored as 495, while 404 stays
            // 404.
            int status = DownloaderService.isStatusError(e.getCode()) ? e.getCode() : STATUS_TRANSFER_ERROR;
            throw new DownloadException(this, status, url, e);
        }
    }
}
