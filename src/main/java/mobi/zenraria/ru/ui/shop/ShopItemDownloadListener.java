/*
 * Click handler for the interactive download button: each click starts a new ItemDownloadTask for
 * the stored item, reporting to the stored shop page fragment.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

import mobi.zenraria.ru.serverapi.model.PlainStoreItem;

class ShopItemDownloadListener implements View.OnClickListener {

    final ShopItemFragment fragment;
    final PlainStoreItem item;

    ShopItemDownloadListener(ShopItemFragment fragment, PlainStoreItem item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        new ItemDownloadTask(fragment, item, true, 1, 0, 4).execute();
    }
}
