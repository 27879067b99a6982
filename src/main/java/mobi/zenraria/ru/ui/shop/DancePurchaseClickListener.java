/*
 * Click handler for the purchase-enabled play button that starts an item download task for the
 * bound dance.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

import mobi.zenraria.ru.serverapi.model.Dance;

class DancePurchaseClickListener implements View.OnClickListener {
    final DanceItemFragment fragment;
    final Dance dance;

    DancePurchaseClickListener(DanceItemFragment fragment, Dance dance) {
        this.fragment = fragment;
        this.dance = dance;
    }

    @Override
    public void onClick(View v) {
        // Each click creates and runs a new task with the flags true and 2 as given. Repeated taps
        // start separate tasks.
        new ItemDownloadTask(fragment, dance, true, 2).execute();
    }
}
