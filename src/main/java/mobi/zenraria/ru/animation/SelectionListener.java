/*
 * Callback given the manager and each spec it picks, which may be null.
 */
package mobi.zenraria.ru.animation;

public interface SelectionListener {

    void onSelection(SelectionManager manager, FrameSpec spec);

}
