package mobi.zenraria.ru.imageloader;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

// запрос загрузки для одного target
class ImageRequest extends WeakReference {
    final ImageLoader loader;
    ImageCallback callback;
    /**
     * task is the running future and url the key a started task loads; url is null while the
     * request only waits.
     */
    volatile Future<?> task;
    volatile String url;
    int requestedWidth = -1;
    int requestedHeight = -1;

    ImageRequest(ImageLoader loader, Object target, ReferenceQueue clearedRefs, ImageCallback callback) {
        // Registered with clearedRefs so that ReferenceCleaner sees the request once the target is
        // collected.
        super(target, clearedRefs);
        this.loader = loader;
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object obj) {
        // запросы равны, если ссылаются на один и тот же target
        return obj != null && ((ImageRequest) obj).get() == get();
    }

    @Override
    public int hashCode() {
        Object request = get();
        return request != null ? request.hashCode() : 0;
    }

    // текущий ключ target-а (мог смениться, пока запрос ждал в очереди)
    String resolveKey() {
        Object object = get();
        return object != null ? callback.getKey(object) : null;
    }

    // отмена операции
    void cancel() {
        finish(null);
    }

    /**
     * завершение операции (успешное, с ошибкой или отмена)
     *
     * @param error ошибка загрузки или null
     */
    void finish(Throwable error) {
        Object object = get();
        // A request that never started (url null) or lost its target reports nothing.
        if (object != null && url != null) {
            if (error != null) {
                callback.onLoadError(object, url, error);
            } else {
                callback.onLoadComplete(object, url);
            }
        }
        loader.pendingRequests.remove(this);

        Future<?> future = task;
        // A task that cleared its task field at start is neither interrupted nor removed here.
        if (future != null) {
            loader.activeRequests.remove(this);
            future.cancel(true);
        }
    }
}
