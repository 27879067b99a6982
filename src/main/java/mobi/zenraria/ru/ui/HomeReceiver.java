/*
 * Forwards every broadcast it receives to home.onCurrencyClicked, whatever the intent or context
 * carries.
 */
package mobi.zenraria.ru.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HomeReceiver extends BroadcastReceiver {

    final HomeActivity home;

    HomeReceiver(HomeActivity homeActivity) {
        home = homeActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        home.onCurrencyClicked();
    }
}
