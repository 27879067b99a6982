/*
 * Events the dance container reports to its host: content ready, gift clicked and purchase
 * requested.
 */
package mobi.zenraria.ru.ui.shop;

public interface DanceContainerListener {
    void onContentReady();

    void onGiftClicked();

    void onPurchaseRequested();
}
