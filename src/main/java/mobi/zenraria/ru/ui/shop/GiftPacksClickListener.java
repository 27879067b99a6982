/*
 * Opens the gift pack list for a sale product, passing its name, alias and animation type as
 * extras.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.Intent;
import android.view.View;

import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.model.SaleStoreItem;
import mobi.zenraria.ru.ui.GiftPacksListActivity;

class GiftPacksClickListener implements View.OnClickListener {

    final ShopItemFragment fragment;
    final SaleStoreItem    product;

    GiftPacksClickListener(ShopItemFragment fragment, SaleStoreItem product)
    {
        super();
        this.fragment = fragment;
        this.product = product;
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(AssistantApplication.getAppContext(), GiftPacksListActivity.class);
        intent.putExtra("mobi.zenraria.ru.ui.EXTRA_TITLE", this.product.getName());
        intent.putExtra("mobi.zenraria.ru.ui.EXTRA_PARENT_ALIAS", this.product.getAlias());
        intent.putExtra("mobi.zenraria.ru.ui.EXTRA_NAME", this.product.getAnimationType());
        // Started through the parent fragment, so the result for request code 1365 goes to the
        // parent's onActivityResult rather than to this item fragment; the parent must be
        // non-null.
        this.fragment.getParentFragment().startActivityForResult(intent, 1365);
    }
}
