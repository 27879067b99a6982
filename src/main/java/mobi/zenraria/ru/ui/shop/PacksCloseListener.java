/*
 * Passes a click on the packs list close button to the fragment's PacksListener as a close
 * request. Nothing happens if the listener was never set or has been collected.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class PacksCloseListener implements View.OnClickListener {
    final PacksListFragment fragment;

    PacksCloseListener(final PacksListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        PacksListener listener = null;
        if (fragment.listenerRef != null) {
            listener = fragment.listenerRef.get();
        }
        if (listener != null) {
            listener.onCloseRequested();
        }
    }
}
