package mobi.zenraria.ru.download.internal;

import android.os.Messenger;

/**
 * What a client of the download service hears: state 5 completed, 19 failed; progress; and the
 * service's Messenger once bound.
 */
public interface DownloadListener {
    /**
     * state is 5 or 19, matching STATE_COMPLETED and STATE_FAILED in DownloaderService.
     */
    void onStateChanged(int state);

    void onProgress(DownloadProgressInfo progress);

    void onBound(Messenger messenger);
}
