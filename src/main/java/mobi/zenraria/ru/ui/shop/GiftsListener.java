/*
 * Callbacks that a host of the gifts screen implements.
 */
package mobi.zenraria.ru.ui.shop;

public interface GiftsListener {
    void onGiftSelected(String intentName, int giftID);
    void onContentReady();
    void onPurchaseRequested();
}
