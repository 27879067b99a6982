/*
 * Runnable posted by the wallet fragment to show a long toast with incoming balance figures taken
 * from a Stats result.
 */
package mobi.zenraria.ru.ui.shop;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import mobi.zenraria.game.android.ru.R;
import mobi.zenraria.ru.AssistantApplication;
import mobi.zenraria.ru.serverapi.model.Stats;

class BalanceToastRunnable implements Runnable {
    private final WalletFragment fragment;
    private final Stats stats;


    BalanceToastRunnable(WalletFragment fragment, Stats stats) {
        this.fragment = fragment;
        this.stats = stats;
    }

    @Override
    public void run() {
        FragmentActivity activity = fragment.getActivity();
        // Skipped when there are no stats or the fragment is detached; the format string gets the
        // clicked count first and the shown count second.
        if(stats != null && activity != null) {
            Toast.makeText(activity, String.format(AssistantApplication.getAppContext().
                    getResources().getString(R.string.wallet_incoming_balance_message),
                    stats.getClicked(), stats.getShown()), Toast.LENGTH_LONG).show();
        }
    }
}
