/*
 * Dialog button handler that marks the target agreement dialog as agreed.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.DialogInterface;

class ProceedFlagClickListener implements DialogInterface.OnClickListener {
    final AgreementDialog target;

    ProceedFlagClickListener(AgreementDialog target) {
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only sets the flag. Acting on the agreement is left to the code that reads it.
        target.agreed = true;
    }
}
