package mobi.zenraria.ru.imageloader;

import android.graphics.Bitmap;
import android.text.TextUtils;

// таск для цикла handler-а для доставки загруженной картинки
class CallbackPoster implements Runnable {
    final ImageLoader loader;
    final String url;
    final ImageCallback callback;
    final Object target;
    final Bitmap bitmap;

    /**
     * url is the key the bitmap was loaded for; run() drops the bitmap if the target got another
     * key in the meantime.
     */
    CallbackPoster(ImageLoader loader, String url, ImageCallback callback, Object target, Bitmap bitmap) {
        this.loader = loader;
        this.url = url;
        this.callback = callback;
        this.target = target;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // проверим, что адрес картинки не изменился за время задержки
        if (TextUtils.equals(url, callback.getKey(target))) {
            callback.onBitmapLoaded(target, bitmap);
        }
    }
}
