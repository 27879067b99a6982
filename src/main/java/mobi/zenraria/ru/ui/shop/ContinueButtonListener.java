/*
 * Continue button handler for the energy dialog: it reports the click and marks the dialog
 * dismissed so onDismiss skips its own callback, then closes the dialog; without a listener it
 * does nothing.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class ContinueButtonListener implements View.OnClickListener {

    final EnergyDialog dialog;

    ContinueButtonListener(EnergyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onContinueClicked(dialog);
            this.dialog.dismissed = true;
            this.dialog.dismiss();
        }
    }
}
