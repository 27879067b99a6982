/*
 * Forwards a click to the shop listener's onActionClick; the parent must be a ShopFragment, and a
 * null listener makes the click do nothing.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class ShopActionClickListener implements View.OnClickListener {

    final ShopItemFragment fragment;

    ShopActionClickListener(ShopItemFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view)
    {
        ShopListener listener = ((ShopFragment) this.fragment.getParentFragment()).getListener();
        if (listener != null) {
            listener.onActionClick();
        }
    }
}
