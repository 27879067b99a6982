/*
 * Keeps decoded bitmaps in memory under string keys, with the LRU limit sized by BitmapSizer. get
 * removes any recycled bitmap it finds and returns null for it, so callers never receive a
 * recycled bitmap.
 */
package mobi.zenraria.ru.imageloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import mobi.zenraria.ru.util.TraceLog;

class BitmapMemoryCache {
    final LruCache<String, Bitmap> lru;

    BitmapMemoryCache(int maxSize) {
        lru = new BitmapSizer(this, maxSize);
    }

    void clear() {
        lru.evictAll();
    }

    void put(String k, Bitmap bitmap) {
        // Null keys or bitmaps are skipped, because LruCache rejects nulls.
        if (k != null && bitmap != null) {
            lru.put(k, bitmap);
        }
    }

    Bitmap get(String k) {
        if (k == null) {
            return null;
        }
        Bitmap bitmap = lru.get(k);
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                TraceLog.trace(512, "Recycled");
                lru.remove(k);
                bitmap = null;
            }
        }
        return bitmap;
    }
}
