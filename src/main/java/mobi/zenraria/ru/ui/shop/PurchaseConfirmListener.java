/*
 * On a yes, clears every game button except 0 and shows the share dialog, with the fragment as its
 * listener.
 */
package mobi.zenraria.ru.ui.shop;

import mobi.zenraria.ru.ui.views.ResultCallback;

class PurchaseConfirmListener implements ResultCallback {

    final GameFragment fragment;

    PurchaseConfirmListener(GameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(boolean result) {
        if (result) {
            fragment.resetButtonsExcept(0);
            ShareDialogFragment dialog = ShareDialogFragment.newInstance(fragment);
            dialog.setCancelable(true);
            // A timestamp tag keeps each shown dialog's tag distinct.
            dialog.show(fragment.getChildFragmentManager(), String.valueOf(System.currentTimeMillis()));
        }
    }
}
