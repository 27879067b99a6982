package mobi.zenraria.ru.download.internal;

import java.io.Serializable;

/**
 * Download state of one artifact, one field per Artifacts column. Numbers are -1 and strings null
 * while unset; ArtifactTable writes only the fields that are set.
 */
public class DownloadInfo implements Serializable {
    public long id = -1;
    public String uri;
    public String filename;
    public String etag;
    public long totalBytes = -1;
    public long currentBytes = -1;
    public long lastMod = -1;
    /**
     * HTTP-like: 200..299 done, 400..599 failed, anything else pending.
     */
    public int status = -1;
    public int control = -1;
    public int numFailed = -1;
    public int retryAfter = -1;
    public int redirectCount = -1;

    /**
     * Clears progress and failures before the artifact is queued again; the zeros are written, so
     * the stored row loses its old status too.
     */
    public void reset() {
        // totalBytes is kept, so DownloaderService can still count it toward the run's total.
        currentBytes = 0;
        status = 0;
        numFailed = 0;
        retryAfter = 0;
        // Because etag is null here, ArtifactTable leaves the stored etag as it is.
        etag = null;
    }
}
