/*
 * Starts an ItemDownloadTask for the sale product with the arguments true and 3 on every click; no
 * state is kept between clicks.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

import mobi.zenraria.ru.serverapi.model.SaleStoreItem;

class ProductLoadClickListener implements View.OnClickListener {

    final ShopItemFragment fragment;
    final SaleStoreItem product;

    ProductLoadClickListener(ShopItemFragment fragment, SaleStoreItem product)
    {
        super();
        this.fragment = fragment;
        this.product = product;
    }

    @Override
    public void onClick(View view)
    {
        new ItemDownloadTask(this.fragment, this.product, true, 3).execute(new Void[0]);
    }
}
