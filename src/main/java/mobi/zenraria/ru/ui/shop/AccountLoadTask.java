/*
 * Background task that looks up the payment action for the app name in the first parameter. When
 * that action exists and is enabled, it issues a settings request and stores the returned id in
 * the owner's accountTag, which the owner's result handler matches to show a balance toast.
 */
package mobi.zenraria.ru.ui.shop;

import android.os.AsyncTask;

import mobi.zenraria.ru.controller.SettingsCommands;
import mobi.zenraria.ru.database.PaymentTable;
import mobi.zenraria.ru.serverapi.model.item.ActionOffer;

class AccountLoadTask extends AsyncTask {
    private final WalletFragment owner;

    AccountLoadTask(WalletFragment owner) {
        super();
        this.owner = owner;
    }

    protected Void loadAccount(String... params) {
        String appName = params[0];
        ActionOffer action = PaymentTable.findByAppName(appName);
        if(action != null && action.isEnabled()) {
            owner.accountTag = SettingsCommands.requestTextInt(
                    appName, action.getStatus(), owner.resultReceiver);
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] p1) {
        return loadAccount((String[])p1);
    }
}
