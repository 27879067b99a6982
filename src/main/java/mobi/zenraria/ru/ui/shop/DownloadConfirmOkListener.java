/*
 * Handles the confirmation dialog's continue button by reporting the checkbox state to the
 * dialog's weakly held callback.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.DialogInterface;
import android.widget.CheckBox;

import mobi.zenraria.ru.util.TraceLog;

class DownloadConfirmOkListener implements DialogInterface.OnClickListener {
    final DownloadConfirmDialogFragment dialog;
    final CheckBox checkBox;

    DownloadConfirmOkListener(DownloadConfirmDialogFragment dialog, CheckBox checkBox) {
        this.dialog = dialog;
        this.checkBox = checkBox;
    }

    @Override
    public void onClick(DialogInterface dialog1, int which) {
        TraceLog.trace(32, new Object[0]);
        // No callback is reached once the dialog has been destroyed or the callback collected.
        if (dialog.listenerRef != null) {
            DownloadConfirmCallback listener = dialog.listenerRef.get();
            if (listener != null) {
                // The checkbox is read at click time, so the value sent is whatever the user left
                // it at.
                listener.onConfirmed(checkBox.isChecked());
            }
        }
    }
}
