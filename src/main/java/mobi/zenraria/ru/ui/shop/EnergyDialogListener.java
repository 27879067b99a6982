package mobi.zenraria.ru.ui.shop;

import android.support.v4.app.DialogFragment;

/**
 * Callbacks from EnergyDialog; each dismissal reports exactly one of the three.
 */
public interface EnergyDialogListener {

    /**
     * Called only for dismissals without a button press; ok tells whether the energy target is
     * met.
     */
    void onDismissed(DialogFragment dialog, boolean ok);

    void onGiftClicked(DialogFragment dialog);

    void onContinueClicked(DialogFragment dialog);
}
