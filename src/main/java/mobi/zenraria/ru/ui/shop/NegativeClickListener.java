/*
 * Cancel button handler for ErrorDialog that does nothing itself, so confirmed stays false when
 * the alert closes.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {

    final ErrorDialog dialog;

    NegativeClickListener(ErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
