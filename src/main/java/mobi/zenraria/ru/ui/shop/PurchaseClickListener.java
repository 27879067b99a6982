/*
 * Starts a purchase of the item through CallCommands when clicked.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

import mobi.zenraria.ru.controller.CallCommands;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;

class PurchaseClickListener implements View.OnClickListener {

    final ShopItemFragment fragment;
    final PlainStoreItem    item;

    PurchaseClickListener(ShopItemFragment fragment, PlainStoreItem item)
    {
        super();
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View view)
    {
        // Loading is shown before the request starts, and the returned request is kept on the
        // fragment; the parent fragment must be a BaseFragment, since its resultReceiver is passed
        // along.
        fragment.setLoading(true);
        fragment.purchaseRequest = CallCommands.startPurchase(item, ((BaseFragment) this.fragment.getParentFragment()).resultReceiver);
    }
}
