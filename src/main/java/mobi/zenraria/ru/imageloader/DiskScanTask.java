package mobi.zenraria.ru.imageloader;

import java.io.File;

import mobi.zenraria.ru.util.TraceLog;

/**
 * при инициализации директории сканируем ее
 * и добавляем найденные файлы кеша в индекс
 *
 */
class DiskScanTask implements Runnable {
    final DiskCache cache;

    DiskScanTask(DiskCache cache) {
        this.cache = cache;
    }

    @Override
    public void run() {
        try {
            // Only 16-hex-digit names are indexed. Each put may evict older entries and delete
            // their files once the 50 MiB total is exceeded.
            File[] files = cache.directory.listFiles(new CacheFileFilter(this));
            if (files != null) {
                for (File file : files) {

                    // директорию могли сбросить при ошибке, пока идет сканирование
                    if (cache.directory == null) {
                        // Returning early leaves the remaining files out of the index.
                        return;
                    }
                    cache.index.put(file.getName(), (int) file.length());
                }
            }

        } catch (Exception e) {
            cache.directory = null;
            cache.index.evictAll();
            TraceLog.logException(512, e);
        }
    }
}
