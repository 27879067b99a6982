/*
 * Opens the energy dialog in the HUD fragment's child fragment manager when the energy area is
 * clicked. The dialog's actions are routed back through this listener.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class EnergyClickListener implements View.OnClickListener {
    final HudFragment hud;

    EnergyClickListener(final HudFragment hud) {
        this.hud = hud;
    }

    @Override
    public void onClick(View v) {
        // The tag lookup means repeated taps while the dialog is showing do not stack a second
        // copy.
        if (hud.getChildFragmentManager().findFragmentByTag("TAG_ENERGY_FRAGMNET") == null) {
            EnergyDialog.newInstance(new EnergyDialogActions(this)).show(hud.getChildFragmentManager(), "TAG_ENERGY_FRAGMNET");
        }
    }
}
