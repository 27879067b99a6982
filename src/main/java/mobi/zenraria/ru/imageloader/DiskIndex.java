/*
 * Tracks disk cache files in an LRU index whose value is the file length in bytes, so the size
 * limit is a byte total. When an entry leaves the index through eviction, removal or replacement,
 * the matching file in the cache directory is deleted.
 */
package mobi.zenraria.ru.imageloader;

import android.support.v4.util.LruCache;

import java.io.File;

import mobi.zenraria.ru.util.TraceLog;

/**
 * Размер считается по длине файлов. При удалении записи из индекса удаляется и файл.
 */
class DiskIndex  extends LruCache<String, Integer> {
    final DiskCache disk;

    DiskIndex(DiskCache disk, int maxSize) {
        super(maxSize);
        this.disk = disk;
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Integer oldValue, Integer newValue) {
        deleteEvictedFile(evicted, key, oldValue, newValue);
    }

    @Override
    protected int sizeOf(String key, Integer value) {
        return fileSize(key, value);
    }

    protected int fileSize(String key, Integer value) {
        return value;
    }

    protected void deleteEvictedFile(boolean evicted, String key, Integer oldValue, Integer newValue) {
        try {
            // A put that replaces an entry with the same length keeps the file. Any exception
            // turns the whole disk cache off by clearing both its directory and its index.
            if (disk.directory != null && (evicted || oldValue == null || !oldValue.equals(newValue))) {
                File file = new File(disk.directory, key);
                if (file.exists()) {
                    TraceLog.debug(512, "delete file for ", key);
                    file.delete();
                }
            }

        } catch (Exception e) {
            disk.directory = null;
            disk.index.evictAll();
            TraceLog.logException(512, e, "key=", key);
        }
    }
}
