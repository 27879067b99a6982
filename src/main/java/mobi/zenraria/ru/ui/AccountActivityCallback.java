/*
 * Handles the result of a confirmation dialog for AccountActivity. A positive answer shows the
 * owner's progress dialog and sends a contact-text request for the owner's email; any other answer
 * finishes the activity.
 */
package mobi.zenraria.ru.ui;

import mobi.zenraria.ru.controller.ContactCommands;
import mobi.zenraria.ru.ui.shop.DismissListener;

class AccountActivityCallback implements DismissListener {

    final AccountActivity owner;

    AccountActivityCallback(AccountActivity activity) {
        owner = activity;
    }

    @Override
    public void onDialogDismissed(boolean isPositive) {
        if (isPositive) {
            owner.progressDialog.show();
            // The returned id is stored in confirmRequestId so that the answer delivered to
            // owner.commandReceiver can be matched to this request.
            owner.confirmRequestId = ContactCommands.requestContactText(owner.email,
                                                                        owner.commandReceiver);
        } else {
            owner.finish();
        }
    }

}
