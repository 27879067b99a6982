/*
 * Click handler for a dance page's gift button that forwards the tap to the container's listener.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class DanceGiftClickListener implements View.OnClickListener {
    final DanceItemFragment fragment;

    DanceGiftClickListener(DanceItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The cast requires the item fragment to sit inside a DanceContainerFragment. A null
        // listener, whether never set or collected, makes the click do nothing.
        DanceContainerListener listener = ((DanceContainerFragment) fragment.getParentFragment()).getListener();
        if (listener != null) {
            listener.onGiftClicked();
        }
    }
}
