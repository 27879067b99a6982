/*
 * Dismiss listener passed to the wallet's low-balance dialog; dismissing takes no further action.
 */
package mobi.zenraria.ru.ui.shop;

class EmptyBalanceCallback implements DismissListener {
    private final WalletFragment fragment;

    EmptyBalanceCallback(WalletFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogDismissed(boolean resume) {
    }
}
