/*
 * Runs on a handler to apply a placeholder: it passes the resource id to the callback's
 * setResource for the stored target. Unlike CallbackPoster, it does not check the key.
 */
package mobi.zenraria.ru.imageloader;

// таск для цикла handler-а для доставки resource-id плейсхолдера
class ResourcePoster implements Runnable {
    final ImageLoader loader;
    final ImageCallback callback;
    final Object target;
    final int resId;

    ResourcePoster(ImageLoader loader, ImageCallback callback, Object target, int resId) {
        this.loader = loader;
        this.callback = callback;
        this.target = target;
        this.resId = resId;
    }

    @Override
    public void run() {
        callback.setResource(target, resId);
    }
}
