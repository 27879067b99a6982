package mobi.zenraria.ru.ui.shop;

import android.view.View;

/**
 * On tablets the gift page's inline pack list is told its height whenever the page is laid out.
 */
class TabletLayoutChangeListener implements View.OnLayoutChangeListener {

    final ShopItemFragment fragment;

    TabletLayoutChangeListener(ShopItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Either may still be null on a layout pass before the list is set up; then nothing
        // changes.
        if (fragment.giftsAdapter != null && fragment.listView != null) {
            // The list's height is used, not the page bounds passed in.
            fragment.giftsAdapter.setTotalHeight(fragment.listView.getHeight());
        }
    }
}
