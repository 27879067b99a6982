/*
 * Opens the wallet screen after the low-balance dialog closes, but only when the dialog reports
 * that the wallet should be shown.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.Intent;

import mobi.zenraria.ru.ui.IntentFactory;

class WalletDialogListener implements DismissListener {

    final GameLevelFragment fragment;

    WalletDialogListener(GameLevelFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDialogDismissed(boolean showWallet) {
        if (showWallet) {
            Intent intent = IntentFactory.createFragmentIntent("TAG_WALLET_FRAGMENT");
            // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target activity, and the
            // extra asks for the wallet fragment without delay.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("mobi.zenraria.ru.ui.EXTRA_NO_DELAY", true);
            fragment.startActivity(intent);
        }
    }
}
