/*
 * Runs on the download executor for a request that no cache could serve. It re-reads the target's
 * key and checks memory again. It then fetches the bytes over the network, decodes them
 * (downscaled when a size is given) and delivers the bitmap. The raw bytes then go to the disk
 * cache, and small bitmaps go to memory. Failures end the request through finish; AppException
 * code -1 is not logged, and OutOfMemoryError also clears the memory cache.
 */
package mobi.zenraria.ru.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import mobi.zenraria.ru.network.BytesRequest;
import mobi.zenraria.ru.util.AppException;
import mobi.zenraria.ru.util.TraceLog;

class DownloadTask implements Runnable {
    final ImageLoader loader;
    final ImageRequest request;

    DownloadTask(ImageLoader loader, ImageRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            request.task = null;
            request.url = request.resolveKey();
            if (TextUtils.isEmpty(request.url)) {
                return;
            }

            // Memory is checked again because another request may have cached this key while this
            // one waited.
            Bitmap bitmap = ImageLoader.memoryCache.get(request.url);
            if (bitmap != null) {
                loader.deliverBitmap(request.get(), bitmap, request.url, request.callback);
                return;
            }
            // target мог быть уже собран сборщиком мусора
            Object view = request.get();
            // If the target has been collected, the network fetch is skipped and the task ends
            // quietly.
            if (view != null) {
                request.callback.onDownloadStart(view, request.url);
                TraceLog.trace(512, request.url);
                byte[] data = new BytesRequest(request.url, null).call();

                android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
                if (request.requestedWidth != -1 && request.requestedWidth > 0 &&
                        request.requestedHeight != -1 && request.requestedHeight > 0) {
                    // This is the same two-pass sizing as the disk path, run on the downloaded
                    // byte array.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    options.inSampleSize = ImageLoader.calculateInSampleSize(options.outWidth, options.outHeight, request.requestedWidth, request.requestedHeight);
                    options.inJustDecodeBounds = false;
                }
                options.inPurgeable = false;
                options.inInputShareable = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    options.inPreferQualityOverSpeed = false;
                }

                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                if (bitmap != null) {
                    loader.deliverBitmap(view, bitmap, request.url, request.callback);

                    // The same 200000-byte limit decides whether the bitmap is kept in memory.
                    int size = bitmap.getHeight() * bitmap.getRowBytes();
                    if (size <= 200000) {
                        if (loader.dispatcherFuture != null) {
                            ImageLoader.memoryCache.put(request.url, bitmap);
                        }
                    }
                    // The raw bytes are stored rather than the bitmap, so a later DecodeTask can
                    // decode them at another size. DiskCache ignores payloads over 300000 bytes.
                    ImageLoader.diskCache.putBytes(request.url, data);
                }
            }

        } catch (AppException e) {
            // ошибки с кодом -1 не логируем
            if (e.getErrorCode() != -1) {
                TraceLog.logException(512, e, "url=", request.url);
            }
            request.finish(e);

        } catch (OutOfMemoryError e) {
            TraceLog.warning(512, e, "url=", request.url);
            request.finish(e);
            ImageLoader.memoryCache.clear();

        } catch (Throwable e) {
            TraceLog.logException(512, e, "url=", request.url);
            request.finish(e);

        } finally {
            // In every outcome the request leaves the active list, so the dispatcher no longer
            // sees its target as busy.
            loader.activeRequests.remove(request);
        }
    }
}
