/*
 * Callback that hands an item purchase to another handler, along with the requesting fragment's
 * LoadingCallbacks.
 */
package mobi.zenraria.ru.ui.shop;

import mobi.zenraria.ru.serverapi.model.PlainStoreItem;

public interface PurchaseListener {

    void onPurchaseRequested(PlainStoreItem plainStoreItem, LoadingCallbacks callbacks);
}
