/*
 * Positive button handler for ErrorDialog; it marks the dialog confirmed so its onDismiss reports
 * true to the DismissListener.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {

    final ErrorDialog dialog;

    PositiveClickListener(ErrorDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.confirmed = true;
    }
}
