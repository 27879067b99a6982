package mobi.zenraria.ru.imageloader;

import android.widget.ImageView;

public class ImageViewLoader { // имплементация для ImageView

    /**
     * One callback instance holds no state and is shared by all views.
     */
    private static final ImageCallback<ImageView> defaultCallback = new ImageViewCallback();
    private final ImageLoader<ImageView> loader;

    public ImageViewLoader() {
        // Each instance starts its own dispatcher and cleaner on the shared executors.
        this.loader = new ImageLoader<ImageView>();
    }

    /**
     * отображет картинку по указанному адресу в заданном view
     *
     * @param url     адрес, по которому должна быть получена картинка
     * @param view    view, в которой следует отобразить картинку
     * @param phResId ресурс в drawable-папке, отображаемый вместо картинки на время загрузки
     */
    public void display(String url, ImageView view, int phResId) {
        // getWidth and getHeight are 0 before layout, and in that case the image is decoded at
        // full size.
        loader.load(url, view, phResId, defaultCallback, view != null ? view.getWidth() : -1, view != null ? view.getHeight() : -1);
    }

    public void displayWithCallback(String url, ImageView view, int phResId, ImageViewCallback callback) {
        loader.load(url, view, phResId, callback, view != null ? view.getWidth() : -1, view != null ? view.getHeight() : -1);
    }

    /**
     * отмена загрузки и декодирования. Например, обновили контент на экране
     */
    public void cancelAll() {
        loader.cancelAll();
    }

    /**
     * очищение кеша в памяти от картинок
     */
    public static void clearMemoryCache() {
        // The disk cache is kept.
        ImageLoader.clearCaches(false);
    }

    /**
     * получение локальной копии файла
     */
    public String getCachedPath(String url) {
        return loader.getDiskPath(url);
    }

}
