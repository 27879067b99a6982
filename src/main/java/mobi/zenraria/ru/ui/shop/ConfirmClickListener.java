package mobi.zenraria.ru.ui.shop;

import android.view.View;

/**
 * Confirm-button handler for an AnswerDialog that notifies the dialog's listener, if one is still
 * reachable, and then closes the dialog.
 */
class ConfirmClickListener implements View.OnClickListener {

    final AnswerDialog dialog;

    ConfirmClickListener(AnswerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Both the reference and its target are checked, so a missing or cleared listener skips
        // onConfirm without failing.
        if ((dialog.listener != null) && (dialog.listener.get() != null)) {
            dialog.listener.get().onConfirm();
        }
        // Dismissal happens on every click, whether or not a listener was notified.
        dialog.dismiss();
    }
}
