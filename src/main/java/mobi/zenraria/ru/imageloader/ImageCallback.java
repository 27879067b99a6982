package mobi.zenraria.ru.imageloader;

import android.graphics.Bitmap;

/**
 * обработчик жизненного цикла операции загрузки для заданного экземпляра View
 *
 */
public interface ImageCallback<T> {

    /**
     * Ключ, для которого делается запрос картинки
     *
     * @param target объект, который должен отображать результаты операции
     * @return строка исходного ключа, файла
     */
    String getKey(T target);

    /**
     * Stores the key the target currently wants; any delivery whose key differs from getKey is
     * dropped.
     */
    void setKey(T target, String key);

    /**
     * загруженный битмап для указанного таргета
     *
     * @param target объект, который должен отображать результаты операции
     * @param bitmap битмап с изображением
     */
    void onBitmapLoaded(T target, Bitmap bitmap);

    void setResource(T target, int resId);

    void onDownloadStart(T target, String url);

    void onLoadComplete(T target, String url);

    void onLoadError(T target, String url, Throwable error);

    /**
     * Returning true means the target already shows this key, and load() does nothing.
     */
    boolean isKeyMatching(T target, String key);
}
