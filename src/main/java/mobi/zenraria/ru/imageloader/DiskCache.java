package mobi.zenraria.ru.imageloader;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

import mobi.zenraria.ru.util.AppUtils;
import mobi.zenraria.ru.util.StreamUtils;
import mobi.zenraria.ru.util.TraceLog;

/**
 * Дисковый кеш картинок. Размер хранит в виде суммарного размера сохраненных файлов
 * (связь размер блоков диска ~ размер файла тут теряем)
 *
 */
class DiskCache {
    /**
     * These are volatile because the scan, decode and download threads read and reset them. A null
     * directory switches the disk cache off.
     */
    volatile File directory;
    volatile LruCache<String, Integer> index;

    /**
     * создаем кеш
     *
     * @param maxSize максимальный размер кеша на диске
     */
    DiskCache(int maxSize) {
        recreateIndex(maxSize);
    }

    void recreateIndex(int size) {
        index = new DiskIndex(this, size);
    }

    /**
     * Synchronized so that only one thread sets the directory and only one scan is started.
     */
    synchronized void initDirectory() {
        if (directory == null) {
            directory = AppUtils.getExternalCacheDirectory();
            if (directory != null) {
                ImageLoader.decodeExecutor.submit(new DiskScanTask(this));
            }
        }
    }

    /**
     * сохранение файла в кеш
     *
     * @param url адрес загруженной картинки
     * @param data соответствующие данные
     */
    void putBytes(String url, byte[] data) {
        // Images over 300000 bytes are logged and not stored.
        if (data.length > 300000) {
            TraceLog.warning(512, "image size=", data.length, "url=", url);
        }
        if (url == null || directory == null || data.length > 300000) {
            return;
        }
        // The file name is the 16-hex-digit hash of the url, which is the same form the scan
        // filter accepts.
        String key = ImageLoader.hashKey(url);

        FileOutputStream writer = null;
        try {
            File file = new File(directory, key);
            writer = new FileOutputStream(file);
            writer.write(data, 0, data.length);
            // The index value is the byte count, so the 50 MiB limit is measured by file length.
            index.put(key, data.length);

        } catch (Exception e) {
            // при ошибке записи отключаем дисковый кеш
            TraceLog.logException(512, e, "url=", url);
            // The directory is nulled before evictAll, so entryRemoved leaves the files on disk
            // and only the index is emptied.
            directory = null;
            index.evictAll();
        } finally {
            StreamUtils.closeQuietly(writer);
        }
    }

    String getPath(String url) {
        if (url == null || directory == null) {
            return null;
        }
        String key = ImageLoader.hashKey(url);
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // Only urls present in the index are served; get also marks the entry as recently used.
        if (index.get(key) == null) {
            return null;
        }
        try {
            return new File(directory, key.toString()).getCanonicalPath();

        } catch (Exception e) {
            TraceLog.logException(512, e, "url=", url);
            directory = null;
            index.evictAll();
            return null;
        }
    }

    /**
     * удаление файла из дискового кеша
     * @param url удаляемый файл
     */
    void remove(String url) {
        if (url != null) {
            index.remove(ImageLoader.hashKey(url));
        }
    }

    /**
     * очистка дискового кеша
     */
    void clear() {
        // Order matters here. Evicting while the directory is still set lets DiskIndex delete the
        // files; nulling it first would leave them on disk.
        index.evictAll();
        directory = null;
    }

}
