/*
 * Callback with one method, onLevelUnlocked, which takes no arguments.
 */
package mobi.zenraria.ru.ui.shop;

public interface LevelUnlockListener {
    void onLevelUnlocked();
}
