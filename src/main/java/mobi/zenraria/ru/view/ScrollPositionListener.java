package mobi.zenraria.ru.view;

/**
 * Told where a HonestScrollView came to rest.
 */
public interface ScrollPositionListener {
    /**
     * position is the scroll y in content pixels, not a row index.
     */
    void onScrollPosition(int position);
}
