/*
 * Gift button handler for the energy dialog: it reports the click and marks the dialog dismissed
 * so onDismiss stays silent, then closes the dialog; it acts only when a listener is set.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class GiftButtonListener implements View.OnClickListener {

    final EnergyDialog dialog;

    GiftButtonListener(EnergyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onGiftClicked(dialog);
            this.dialog.dismissed = true;
            this.dialog.dismiss();
        }
    }
}
