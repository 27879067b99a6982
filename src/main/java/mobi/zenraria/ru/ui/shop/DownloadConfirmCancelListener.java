/*
 * Handles the confirmation dialog's negative button by telling the dialog's weakly held callback
 * that the user declined.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.DialogInterface;

class DownloadConfirmCancelListener implements DialogInterface.OnClickListener {
    final DownloadConfirmDialogFragment dialog;

    DownloadConfirmCancelListener(DownloadConfirmDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        // The reference is nulled in the dialog's onDestroy and may also have been collected, so
        // both cases are checked and the click does nothing.
        if (dialog.listenerRef != null) {
            DownloadConfirmCallback listener = dialog.listenerRef.get();
            if (listener != null) {
                // Passes the flag the dialog was created with, not any user choice.
                listener.onDeclined(dialog.proceedOnCancel);
            }
        }
    }
}
