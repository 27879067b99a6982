/*
 * Handles the energy dialog's buttons. Gift starts the gifts screen through the HUD fragment that
 * this click listener belongs to, then closes the dialog. Continue only closes the dialog.
 */
package mobi.zenraria.ru.ui.shop;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import mobi.zenraria.ru.ui.IntentFactory;

class EnergyDialogActions implements EnergyDialogListener {
    final EnergyClickListener energyClick;

    EnergyDialogActions(final EnergyClickListener energyClick) {
        this.energyClick = energyClick;
    }

    @Override
    public void onGiftClicked(DialogFragment dialog) {
        Intent intent = IntentFactory.createFragmentIntent("TAG_GIFTS_FRAGMENT");
        // The no-delay extra is set to true. With FLAG_ACTIVITY_CLEAR_TOP, an instance of the
        // target activity already in the task is brought forward by finishing the activities above
        // it, instead of a new one being stacked.
        intent.putExtra("mobi.zenraria.ru.ui.EXTRA_NO_DELAY", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        energyClick.hud.startActivity(intent);
        dialog.dismiss();
    }

    @Override
    public void onContinueClicked(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onDismissed(DialogFragment dialog, boolean cancelled) {

    }
}
