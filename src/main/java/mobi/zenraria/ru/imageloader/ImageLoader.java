/*
 * Loads bitmaps into generic view targets using a memory cache, a disk cache and background work.
 * On a memory-cache hit, load passes the bitmap straight to deliverBitmap. On a miss, it shows the
 * placeholder and queues an ImageRequest in pendingRequests. The constructor starts a
 * RequestDispatcher and a ReferenceCleaner with this instance on the decode pool. The caches and
 * executors are static, so every instance shares them, while each instance owns its queues,
 * reference queue and dispatcher future.
 */
package mobi.zenraria.ru.imageloader;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import mobi.zenraria.ru.controller.SessionManager;
import mobi.zenraria.ru.util.TraceLog;

public class ImageLoader<T> {
    public static boolean enabled = true;
    /**
     * Shared by all instances: a cached pool with no thread limit for decoding work, and a fixed
     * pool of three threads for downloads.
     */
    static final ExecutorService decodeExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("image cache"));
    static final ExecutorService downloadExecutor = Executors.newFixedThreadPool(3, new NamedThreadFactory("image cache http"));
    /**
     * Limits are 3 * 1048576 = 3,145,728 and 50 * 1048576 = 52,428,800, in whatever units each
     * cache uses.
     */
    static final BitmapMemoryCache memoryCache = new BitmapMemoryCache(3 * 1048576);
    static final DiskCache diskCache = new DiskCache(50 * 1048576);
    public static String magicString = "!j^c%(zpq#_s^5";
    final BlockingQueue pendingRequests = new LinkedBlockingQueue();
    /**
     * This is a synchronized list, so any check-then-act or iteration must hold its lock, as load
     * does.
     */
    final List activeRequests = Collections.synchronizedList(new ArrayList());
    final ReferenceQueue<T> clearedRefs = new ReferenceQueue<T>();
    Future<?> dispatcherFuture;
    private final Handler handler;

    public ImageLoader() {
        // new Handler() binds to the Looper of the calling thread, so this constructor needs a
        // thread that has one.
        this(new Handler());
    }

    @TargetApi(10)
    public ImageLoader(Handler handler) {
        if (handler != null) {
            this.handler = handler;
        } else {
            this.handler = new Handler();
        }
        // Every new loader re-initialises the shared disk cache directory before it starts its own
        // dispatcher and reference cleaner.
        diskCache.initDirectory();
        dispatcherFuture = decodeExecutor.submit(new RequestDispatcher(this));
        decodeExecutor.execute(new ReferenceCleaner(this));
    }

    protected void deliverBitmap(T target, Bitmap bitmap, String key, ImageCallback<T> callback) {
        // удостоверимся, что загруженное соответствует ключу
        if (target == null || !TextUtils.equals(key, callback.getKey(target))) {
            return;
        }

        // On the handler's thread the callback runs at once; on any other thread it is posted, so
        // the callback runs on the handler's thread.
        if (handler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
            callback.onBitmapLoaded(target, bitmap);
        } else {
            handler.post(new CallbackPoster(this, key, callback, target, bitmap));
        }
    }

    protected void deliverResource(T target, int resourceId, ImageCallback<T> callback) {
        if (target == null) {
            return;
        }

        if (handler.getLooper().getThread().getId() == Thread.currentThread().getId()) {
            callback.setResource(target, resourceId);
        } else {
            handler.post(new ResourcePoster(this, callback, target, resourceId));
        }
    }

    /**
     * Загружает картинку из локальной или удаленной копии
     *
     * @param url              адрес для загрузки
     * @param target           view-объект, который должен отображать результаты операции
     * @param defaultResourceId ресурс, который стоит отобразить, пока не загрузится картинка
     * @param callback         обработчик загрузки
     * @param targetWidth      требуемая ширина декодированной картинки
     * @param targetHeight     требуемая высота декодированной картинки
     */
    public void load(String url, T target, int defaultResourceId, ImageCallback<T> callback, int targetWidth, int targetHeight) {
        // An https URL gets the session access token appended, and that full string is the key for
        // cache lookup and target matching, so a new token produces new keys.
        if (url != null && url.startsWith("https")) {
            url += "?token=" + SessionManager.getInstance().getAccessToken();
        }
        TraceLog.trace(512, "url=", url, "w=", targetWidth, "h=", targetHeight);
        if (!enabled || target == null || callback == null) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            // With no URL, the target's key is cleared, so deliverBitmap drops any load still in
            // flight for it. The placeholder is set directly on the calling thread.
            callback.setKey(target, null);
            if (defaultResourceId != 0) {
                callback.setResource(target, defaultResourceId);
            }
            return;
        }

        // если target уже показывает картинку по этому адресу, ничего не делаем
        if (callback.isKeyMatching(target, url)) {
            return;
        }
        callback.setKey(target, url);

        Bitmap bitmap = memoryCache.get(url);
        TraceLog.trace(512, bitmap, "recycled=", bitmap != null ? bitmap.isRecycled() : false, "url=", url);
        if (bitmap == null) {
            ImageRequest request = new ImageRequest(this, target, clearedRefs, callback);
            // Both sizes are applied only when both are positive; otherwise the request keeps its
            // own values.
            if (targetWidth != -1 && targetWidth > 0 && targetHeight != -1 && targetHeight > 0) {
                request.requestedWidth = targetWidth;
                request.requestedHeight = targetHeight;
            }

            // задача для этого target уже поставлена и еще не начала выполняться -
            // плейсхолдер не ставим и новый запрос не добавляем
            synchronized (activeRequests) {
                // The lookup uses ImageRequest equality. An equal active request whose url is
                // still null counts as queued but not started.
                int I = activeRequests.indexOf(request);
                if (I != -1) {
                    ImageRequest existing = (ImageRequest) activeRequests.get(I);
                    if (existing.url == null) {
                        return;
                    }
                }
            }
            if (defaultResourceId != 0) {
                deliverResource(target, defaultResourceId, callback);
            }

            // Removing before adding moves an equal pending request to the tail instead of
            // queueing a duplicate.
            pendingRequests.remove(request);
            pendingRequests.add(request);

        } else {
            deliverBitmap(target, bitmap, url, callback);
        }
        return;
    }

    public void cancelAll() {
        if (dispatcherFuture != null) {
            // cancel(true) interrupts the dispatcher, and once the field is nulled nothing in this
            // class starts another one.
            dispatcherFuture.cancel(true);
            dispatcherFuture = null;
        }

        // Requests are cancelled over a snapshot, because iterating the synchronized list itself
        // would mean holding its lock the whole time.
        Collection<ImageRequest> active = new ArrayList<ImageRequest>(activeRequests.size());
        active.addAll(activeRequests);
        for (ImageRequest request : active) {
            request.cancel();
        }
        activeRequests.clear();
        pendingRequests.clear();
    }

    /**
     * This is static, so it empties the caches for every loader instance.
     */
    public static void clearCaches(boolean clearDiskCache) {
        memoryCache.clear();
        if (clearDiskCache) {
            diskCache.clear();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (dispatcherFuture != null) {
                dispatcherFuture.cancel(true);
            }

        } finally {
            super.finalize();
        }
    }

    static String hashKey(String key) {
        if (key == null) {
            return null;
        }
        int L = key.length() / 2;
        long hash = 0;
        if (L > 0) {
            // The first half's hash fills the high 32 bits and the second half's the low 32 bits,
            // masked so sign extension cannot spill into the high half. For "ab", 97 << 32 | 98
            // gives "0000006100000062".
            hash = (((long) key.substring(0, L).hashCode()) << 32) | (((long) key.substring(L).hashCode()) & 0xFFFFFFFFL);
        } else {
            // для ключа короче двух символов
            hash = key.hashCode();
        }
        // %016x pads to exactly 16 hex digits; "a" hashes to 97, giving "0000000000000061".
        return String.format("%1$016x", hash);
    }

    public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                // The starting factor is the shorter side divided by its requested size: 4000x3000
                // requested at 1000x1000 gives round(3000 / 1000) = 3.
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
            float totalPixels = width * height;
            float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // The factor grows until the decoded pixels fit within twice the requested area:
            // 12,000,000 / 9 is about 1,333,333, which is under the 2,000,000 cap, so it stays 3.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public String getDiskPath(String key) {
        // This reads from the shared disk cache, so the result does not depend on this instance.
        return diskCache.getPath(key);
    }

}
