/*
 * Answers the agreement dialog shown before a purchase. A confirmed answer enables the stored
 * profile, saves it and starts the purchase of the held item. A declined one clears the busy state
 * of the page that asked to buy.
 */
package mobi.zenraria.ru.ui.shop;

import mobi.zenraria.ru.database.ProfileTable;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;
import mobi.zenraria.ru.serverapi.model.Promotion;

class ErrorDialogCallback implements ToggleListener {
    final ShopFragment fragment;
    final Promotion store;
    final PlainStoreItem purchase;

    ErrorDialogCallback(ShopFragment fragment, Promotion store, PlainStoreItem purchase) {
        this.fragment = fragment;
        this.store = store;
        this.purchase = purchase;
    }

    @Override
    public void onToggled(boolean confirmed) {
        if (confirmed) {
            store.setEnabled(true);
            ProfileTable.insertProfile(store);
            fragment.startPurchase(purchase);
        } else {
            // The page callback is held weakly, so its page may already be gone; then nothing is
            // reset.
            LoadingCallbacks callback = fragment.purchaseCallback != null ?
                    fragment.purchaseCallback.get() : null;
            if (callback != null)
                callback.setBusy(false);
        }
    }
}
