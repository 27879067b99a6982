/*
 * Limits a cache directory listing to names that look like entries: non-null, the same length as a
 * hashKey result, and made only of hex digits.
 */
package mobi.zenraria.ru.imageloader;

import java.io.File;
import java.io.FilenameFilter;

class CacheFileFilter implements FilenameFilter {
    final DiskScanTask task;
    final int hashLength;

    CacheFileFilter(DiskScanTask task) {
        this.task = task;
        hashLength = ImageLoader.hashKey("%1$016x").length();
    }

    @Override
    public boolean accept(File dir, String filename) {
        return filename != null && filename.length() == hashLength && filename.matches("[0-9a-fA-F]+");
    }
}
