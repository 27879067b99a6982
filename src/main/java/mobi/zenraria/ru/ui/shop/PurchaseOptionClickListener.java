/*
 * Starts a purchase of the chosen option, picking one of two paths by the item's in-app method.
 */
package mobi.zenraria.ru.ui.shop;

import android.text.TextUtils;
import android.view.View;

import mobi.zenraria.ru.controller.CallCommands;
import mobi.zenraria.ru.serverapi.model.PlainStoreItem;

class PurchaseOptionClickListener  implements View.OnClickListener {

    final ShopItemFragment fragment;
    final PlainStoreItem purchase;

    PurchaseOptionClickListener(ShopItemFragment fragment, PlainStoreItem purchase)
    {
        super();

        this.fragment = fragment;
        this.purchase = purchase;
    }

    @Override
    public void onClick(View view)
    {
        this.fragment.setLoading(true);
        // For the "GOOGLE" method, the purchase goes to the PurchaseListener held weakly by the
        // fragment, with the fragment itself as LoadingCallbacks; if the reference or its target
        // is gone, nothing is started after setLoading.
        if (TextUtils.equals("GOOGLE", this.purchase.getInAppMethod())) {
            PurchaseListener listener;
            if (this.fragment.callbackRef != null) {
                listener = (PurchaseListener) this.fragment.callbackRef.get();
            } else {
                listener = null;
            }
            if (listener != null) {
                listener.onPurchaseRequested(this.purchase, this.fragment);
                return;
            }
            return;
        }
        // Any other method, including null, goes through CallCommands with the parent
        // BaseFragment's resultReceiver, as in PurchaseClickListener.
        this.fragment.purchaseRequest = CallCommands.startPurchase(this.purchase, ((BaseFragment) this.fragment.getParentFragment()).resultReceiver);
    }
}
