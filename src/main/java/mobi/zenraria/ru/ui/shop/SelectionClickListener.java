/*
 * Reports the item as selected to the shop's listener, passing the item's extra JSON.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

import mobi.zenraria.ru.serverapi.model.PlainStoreItem;

class SelectionClickListener implements View.OnClickListener {

    final ShopItemFragment fragment;
    final PlainStoreItem item;

    SelectionClickListener(ShopItemFragment fragment, PlainStoreItem item)
    {
        super();
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View view)
    {

        // The parent must be a ShopFragment; when it has no listener, the click does nothing.
        ShopListener listener = ((ShopFragment) this.fragment.getParentFragment()).getListener();
        if (listener != null) {
            listener.onItemSelected(this.item.getExtraJson());
        }
    }
}
