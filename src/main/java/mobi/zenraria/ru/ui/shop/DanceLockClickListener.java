/*
 * Click handler for the locked play button that starts a download request for the dance.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

import mobi.zenraria.ru.controller.CommandLauncher;

class DanceLockClickListener implements View.OnClickListener {
    final DanceItemFragment fragment;

    DanceLockClickListener(DanceItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Shows the spinner first, then submits the item's title as the alias. The returned key
        // goes into downloadKey so the fragment's reply handlers can match it.
        fragment.setLoading(true);
        fragment.downloadKey = CommandLauncher.submit(fragment.item.getTitle(), false, ((BaseFragment) fragment.getParentFragment()).resultReceiver);
    }
}
