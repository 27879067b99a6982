/*
 * Receives the game and dance button taps from ExtraButtonsFragment.
 */
package mobi.zenraria.ru.ui.shop;

public interface ExtraButtonsListener {

    void onGameClicked();

    void onDanceClicked();
}
