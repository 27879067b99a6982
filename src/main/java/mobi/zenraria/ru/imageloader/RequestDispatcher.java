/*
 * Runs a single loop that takes requests from pendingRequests. It drops requests whose target has
 * no key and merges duplicate requests for the same target against activeRequests. A memory cache
 * hit is delivered at once; otherwise a DecodeTask is submitted and the request joins
 * activeRequests. Interruption ends the loop.
 */
package mobi.zenraria.ru.imageloader;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.concurrent.RejectedExecutionException;

import mobi.zenraria.ru.util.TraceLog;

/**
 * Цикл диспатчера: берет запросы из очереди pendingRequests и запускает их обработку.
 */
class RequestDispatcher implements Runnable {
    final ImageLoader loader;

    RequestDispatcher(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        while (true) {
            try {
                ImageRequest request = (ImageRequest) loader.pendingRequests.take();
                if (TextUtils.isEmpty(request.resolveKey())) {
                    continue;
                }
                synchronized (loader.activeRequests) {
                    // для этого target уже есть активная задача: если она еще не начата
                    // или грузит тот же ключ - новый запрос пропускаем, иначе отменяем старую
                    int I = loader.activeRequests.indexOf(request);
                    // Requests are equal when they share a target, so this finds an earlier
                    // request for the same view. If that request's url is still null, its task has
                    // not resolved a key yet, and the new request is dropped.
                    if (I != -1) {
                        ImageRequest existing = (ImageRequest) loader.activeRequests.get(I);
                        if (existing.url == null || TextUtils.equals(existing.url, request.resolveKey())) {
                            continue;
                        }
                        existing.url = null;
                        existing.cancel();
                    }
                }

                String key = request.resolveKey();
                Bitmap bitmap = ImageLoader.memoryCache.get(key);
                if (bitmap != null) {
                    loader.deliverBitmap(request.get(), bitmap, key, request.callback);

                } else {
                    // url stays null until the task resolves it, and the duplicate check above
                    // relies on that.
                    request.url = null;
                    request.task = ImageLoader.decodeExecutor.submit(new DecodeTask(loader, request));
                    loader.activeRequests.add(request);
                }

            } catch (RejectedExecutionException e) {
                TraceLog.logException(512, e);
            } catch (InterruptedException ei) {
                break;
            }
        }
    }
}
