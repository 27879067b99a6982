/*
 * Starts an ItemDownloadTask for the item on each click.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

import mobi.zenraria.ru.serverapi.model.PlainStoreItem;

class DownloadClickListener implements View.OnClickListener {

    final ShopItemFragment fragment;
    final PlainStoreItem    item;

    DownloadClickListener(ShopItemFragment fragment, PlainStoreItem item)
    {
        super();
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View view)
    {
        // The extra argument 4 is added only when the fragment's interactive item exists and is
        // purchased, matching how StartupFragment adds 4 to its artifact query in the same case.
        if (this.fragment.interactiveItem == null || !this.fragment.interactiveItem.isPurchased()) {
            new ItemDownloadTask(this.fragment, this.item, true, 1, 0).execute(new Void[0]);
        } else {
            new ItemDownloadTask(this.fragment, this.item, true, 1, 0, 4).execute(new Void[0]);
        }
    }
}
