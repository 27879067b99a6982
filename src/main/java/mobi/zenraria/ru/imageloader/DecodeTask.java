/*
 * Runs on the decode executor for one request. It re-reads the target's current key and uses the
 * memory cache if that key is there. Otherwise it decodes the disk-cached file, downscaled when a
 * positive requested size is known. A DownloadTask is queued only when neither cache gives a
 * bitmap. Errors end the request through finish, and an OutOfMemoryError also empties the memory
 * cache.
 */
package mobi.zenraria.ru.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import mobi.zenraria.ru.util.TraceLog;

// задача, запускаемая диспатчером в фоновом потоке. Она
// ищет кеш в памяти и на диске, если не находит то запускает загрузку.
class DecodeTask implements Runnable {
    final ImageLoader loader;
    final ImageRequest request;

    DecodeTask(ImageLoader loader, ImageRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            // The future has started, so it is cleared. The key is read again because the target
            // may have been given a new key while queued; an empty key ends the task with nothing
            // delivered.
            request.task = null;
            request.url = request.resolveKey();
            if (TextUtils.isEmpty(request.url)) {
                return;
            }
            Bitmap bitmap = ImageLoader.memoryCache.get(request.url);
            if (bitmap != null) {
                loader.deliverBitmap(request.get(), bitmap, request.url, request.callback);
                return;
            }
            String path = ImageLoader.diskCache.getPath(request.url);
            if (path != null) {
                android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                // уменьшаем картинку под требуемый размер
                if (request.requestedWidth != -1 && request.requestedWidth > 0 &&
                        request.requestedHeight != -1 && request.requestedHeight > 0) {
                    // The first pass reads only the dimensions, so inSampleSize can be chosen
                    // before any pixels are allocated; the real decode below uses it.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(path, options);
                    options.inSampleSize = ImageLoader.calculateInSampleSize(options.outWidth, options.outHeight, request.requestedWidth, request.requestedHeight);
                    options.inJustDecodeBounds = false;
                }
                // пиксели можно выгрузить из памяти при нехватке и декодировать заново
                options.inPurgeable = true;
                options.inInputShareable = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    options.inPreferQualityOverSpeed = false;
                }

                try {
                    bitmap = BitmapFactory.decodeFile(path, options);
                    if (bitmap != null) {
                        loader.deliverBitmap(request.get(), bitmap, request.url, request.callback);
                        // Bitmaps with more than 200000 bytes of pixels are delivered but not
                        // cached in memory; for example, 300 rows of 800 bytes is 240000, so that
                        // bitmap is not kept.
                        int size = bitmap.getHeight() * bitmap.getRowBytes();
                        if (size <= 200000) {
                            if (loader.dispatcherFuture != null) {
                                ImageLoader.memoryCache.put(request.url, bitmap);
                            }
                        }
                        return;
                    }

                } catch (Exception e) {
                    // не удалось декодировать файл - убираем его из кеша
                    ImageLoader.diskCache.remove(request.url);
                    TraceLog.logException(512, e, "url=", request.url);
                }
            }

            // Reached when there is no indexed file, when decoding returned null, or when decoding
            // threw. url is reset and the new future is stored so that finish can cancel the
            // download.
            request.url = null;
            request.task = ImageLoader.downloadExecutor.submit(new DownloadTask(loader, request));
            loader.activeRequests.add(request);

        } catch (OutOfMemoryError e) {
            TraceLog.warning(512, e, "url=", request.url);
            request.finish(e);
            // The memory cache is dropped to give back memory after the allocation failed.
            ImageLoader.memoryCache.clear();

        } catch (Throwable e) {
            TraceLog.logException(512, e, "url=", request.url);
            request.finish(e);

        } finally {
            loader.activeRequests.remove(request);
        }
    }
}
