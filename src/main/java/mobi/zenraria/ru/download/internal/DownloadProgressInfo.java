/*
 * A Parcelable pair of byte counts. writeToParcel writes the two longs, and CREATOR reads them
 * back in the same order to rebuild the object.
 */
package mobi.zenraria.ru.download.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bytes done out of the bytes expected, over all artifacts of one download run.
 */
public class DownloadProgressInfo implements Parcelable {
    /**
     * The total can grow during a run, because DownloaderService raises it to at least the
     * progress.
     */
    public long overallTotal;
    public long overallProgress;

    public DownloadProgressInfo(long overallTotal, long overallProgress) {
        this.overallTotal = overallTotal;
        this.overallProgress = overallProgress;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(overallTotal);
        parcel.writeLong(overallProgress);
    }

    public static final Creator<DownloadProgressInfo> CREATOR = new Creator<DownloadProgressInfo>() {
        @Override
        public DownloadProgressInfo createFromParcel(Parcel parcel) {
            // Java evaluates constructor arguments left to right, so the total is read first and
            // the progress second, matching writeToParcel.
            return new DownloadProgressInfo(parcel.readLong(), parcel.readLong());
        }

        @Override
        public DownloadProgressInfo[] newArray(int size) {
            return new DownloadProgressInfo[size];
        }
    };
}
