/*
 * Click handler for the answer dialog's close button: it tells the weakly held action listener to
 * cancel, if that listener is still reachable, and then dismisses the dialog.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class AnswerCloseListener implements View.OnClickListener {

    final AnswerDialog dialog;

    AnswerCloseListener(AnswerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.listener != null && this.dialog.listener.get() != null)
            this.dialog.listener.get().onCancel();
        this.dialog.dismiss();
    }
}
