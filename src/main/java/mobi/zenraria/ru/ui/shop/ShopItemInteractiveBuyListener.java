/*
 * Click handler for the buy-interactive button: it makes the page busy, requests purchase of its
 * interactiveItem and stores the id for onRequestResult and onRequestError to match.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

import mobi.zenraria.ru.controller.CallCommands;

class ShopItemInteractiveBuyListener implements View.OnClickListener {
    final ShopItemFragment fragment;

    ShopItemInteractiveBuyListener(ShopItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.setLoading(true);
        fragment.interactiveRequestId = CallCommands.requestPurchase(fragment.interactiveItem, ((BaseFragment) fragment.getParentFragment()).resultReceiver);
    }
}
