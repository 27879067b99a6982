/*
 * Forwards a click on any HUD currency view to the HUD fragment's listener. It does nothing when
 * no listener was set or the weakly held one has been collected.
 */
package mobi.zenraria.ru.ui.shop;

import android.view.View;

class CurrencyClickListener implements View.OnClickListener {
    final HudFragment hud;

    CurrencyClickListener(final HudFragment hud) {
        this.hud = hud;
    }

    @Override
    public void onClick(View v) {
        HudListener listener = null;
        if (hud.listenerRef != null) {
            listener = hud.listenerRef.get();
        }
        if (listener != null) {
            listener.onCurrencyClicked();
        }
    }
}
