/*
 * Callbacks from the packs list: a pack alias was chosen, or closing was requested.
 */
package mobi.zenraria.ru.ui.shop;

public interface PacksListener {
    void onPackChosen(String packAlias);
    void onCloseRequested();
}
