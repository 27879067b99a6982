package mobi.zenraria.ru.ui.shop;

import android.view.View;

import mobi.zenraria.ru.serverapi.model.Bundle2;

class DancePurchaseClickListener implements View.OnClickListener {
    final DanceItemFragment fragment;
    final Bundle2 dance;

    DancePurchaseClickListener(DanceItemFragment fragment, Bundle2 dance) {
        this.fragment = fragment;
        this.dance = dance;
    }

    @Override
    public void onClick(View v) {
        new ItemDownloadTask(fragment, dance, true, 2).execute();
    }
}
