/*
 * Callbacks a host implements to follow the shop; ShopFragment holds it weakly and calls
 * onShopReady after activity creation and onPurchaseSucceeded after a verified purchase.
 */
package mobi.zenraria.ru.ui.shop;

public interface ShopListener {
    void onShopReady();

    void onShopClosed();

    void onAliasSelected(String alias);

    void onItemUpdated(String alias, final String productId);

    void onPurchaseStarted();
    
    void onPurchaseFailed();

    void onPurchaseSucceeded();
    void onItemPurchased(String speech, String alias);
    void onItemSelected(String extraJson);
    void onVoiceDisabled();
    void onActionClick();
    void onActionItemSelected();
    void onInteractiveConnected();
}
