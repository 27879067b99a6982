/*
 * Sizes memory cache entries in bytes as height times row stride, so the max size passed in is a
 * byte budget; for example, 100 rows of 400 bytes count as 40000.
 */
package mobi.zenraria.ru.imageloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapSizer extends LruCache<String, Bitmap> {
    final BitmapMemoryCache memoryCache;

    BitmapSizer(BitmapMemoryCache memoryCache, int maxSize) {
        super(maxSize);
        this.memoryCache = memoryCache;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return sizeOfBitmap(key, value);
    }

    protected int sizeOfBitmap(String key, Bitmap value) {
        if (value == null) {
            return 0;
        }
        return value.getHeight() * value.getRowBytes();
    }
}
