/*
 * Download summary for one key, built by BaseListFragment from artifact rows and compared with the
 * last summary sent to decide whether a page needs an update.
 */
package mobi.zenraria.ru.ui.shop;

import java.io.Serializable;
import java.util.TreeSet;

import mobi.zenraria.ru.serverapi.model.DownloadItem;

public class DownloadItemInfo implements Serializable {
    
    /**
     * Protected, so instances come from this package or subclasses, as in BaseListFragment.
     */
    protected DownloadItemInfo() {
    }
    
    public TreeSet<DownloadItem> artifacts;
    public int artifactStatus;
    public int artifactCount;

    public int status;
    public boolean isDownloading;
    public int downloadedCount;
    public int downloadedSize;
    public int totalSize;
    public int count;
    
    @Override
    public String toString() {
        return "DownloadItemInfo{" +
                "mStatus=" + status +
                ", mCount=" + count +
                ", mDownloadedCount=" + downloadedCount +
                ", mDownloadedSize=" + downloadedSize +
                ", mTotalSize=" + totalSize +
                ", mIsDownloading=" + isDownloading +
                ", mArtifacts num=" + (artifacts != null ? artifacts.size() : 0) +
                ", mArtifactStatus=" + artifactStatus +
                '}';
    }

    @Override
    public boolean equals(Object that) {
        boolean equal = false;
        if (that != null) {
            DownloadItemInfo thatInfo = (DownloadItemInfo) that;
            equal = status == thatInfo.status 
                    && count == thatInfo.count
                    && downloadedSize == thatInfo.downloadedSize
                    && downloadedCount == thatInfo.downloadedCount
                    && totalSize == thatInfo.totalSize
                    && isDownloading == thatInfo.isDownloading
                    && artifactCount == thatInfo.artifactCount
                    && artifactStatus == thatInfo.artifactStatus;
        }
        return equal;
    }
}
