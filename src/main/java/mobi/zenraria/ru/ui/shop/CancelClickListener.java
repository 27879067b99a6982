package mobi.zenraria.ru.ui.shop;

import android.content.DialogInterface;

/**
 * Click handler for an AgreementDialog button; it keeps the dialog it was built for, and its
 * onClick takes no action.
 */
class CancelClickListener implements DialogInterface.OnClickListener {

    final AgreementDialog dialog;

    CancelClickListener(AgreementDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
